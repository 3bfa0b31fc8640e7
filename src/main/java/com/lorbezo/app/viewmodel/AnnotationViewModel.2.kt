package com.lorbezo.app.viewmodel

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The delegate sits at top level so each process gets one DataStore for the "annotations" file,
 * since DataStore allows only one active instance per file.
 */
private val Context.annotationDataStore: DataStore<Preferences> by preferencesDataStore(name = "annotations")
