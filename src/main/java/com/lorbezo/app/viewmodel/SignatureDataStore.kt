package com.lorbezo.app.viewmodel

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// DataStore for saved signatures
internal val Context.signatureDataStore: DataStore<Preferences> by preferencesDataStore(name = "signatures")
