/*
 * Draws the in-document search card: a single-line field with previous, next and close buttons,
 * and a line below it telling which match is shown. The field keeps its text locally, seeded once
 * from query. results, currentIndex and query come from the caller, which runs the search and
 * steps through matches in answer to the callbacks. The field takes focus each time the card is
 * composed.
 */
package com.lorbezo.app.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/**
 * The search card over the page. The field keeps its own text and reports each edit to
 * onQueryChange; the keyboard's search action runs onSearch with it. results are the matching
 * zero-based pages and currentIndex the position in them, -1 before a search.
 */
@Composable
fun SearchBar(
    query: String,
    results: List<Int>,
    currentIndex: Int,
    onQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    onNext: () -> Unit,
    onPrevious: () -> Unit,
    onClose: () -> Unit
) {
    // The text is seeded from query only when the card is first composed, so later changes to
    // query do not overwrite what is typed until the card leaves composition and comes back.
    var text by remember { mutableStateOf(query) }
    // This requester is attached to the field below and used by the focus effect at the end of the
    // card.
    val focusRequester = FocusRequester()
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each keystroke updates the local text and calls onQueryChange, but onSearch runs
            // only from the keyboard's search action. The info line below tests the query
            // parameter, not this text, so it appears only after the caller passes the query back.
            OutlinedTextField(
                value = text,
                onValueChange = {
                    text = it
                    onQueryChange(it)
                },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusRequester),
                placeholder = { Text("Search in document...") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { onSearch(text) }),
                leadingIcon = {
                    Icon(
                        Icons.Default.Search,
                        contentDescription = null
                    )
                },
                trailingIcon = {
                    Row {
                        // Previous and next step through the pages that
                        // matched, wrapping at either end. Both buttons are
                        // enabled only when the search matched a page.
                        IconButton(
                            onClick = onPrevious,
                            enabled = results.isNotEmpty()
                        ) {
                            // Previous and next report no index. The caller moves currentIndex and
                            // passes it back, and that changes the "n of m" line.
                            Icon(Icons.Default.KeyboardArrowUp, "Previous")
                        }
                        IconButton(
                            onClick = onNext,
                            enabled = results.isNotEmpty()
                        ) {
                            Icon(Icons.Default.KeyboardArrowDown, "Next")
                        }
                        // Closing clears the query as well as hiding the
                        // overlay, so reopening starts with an empty field.
                        IconButton(onClick = onClose) {
                            Icon(Icons.Default.Close, "Close search")
                        }
                    }
                }
            )
        }
        // Search results info
        if (query.isNotBlank()) {
            // currentIndex is 0-based. For example, index 2 with 7
            // matching pages shows "3 of 7". A search with no match shows
            // a message instead of "0 of 0".
            Text(
                text = if (results.isNotEmpty())
                    "${currentIndex + 1} of ${results.size}"
                else "No matches found",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }

        // The keyed Unit effect runs once each time the search card enters
        // composition. Because AnimatedVisibility removes its content once
        // hidden, every reopen focuses the field again.
        LaunchedEffect(Unit) {
            // requestFocus needs the focusRequester modifier to be attached already. An effect
            // starts only after composition has been applied, so that holds by the time it runs.
            focusRequester.requestFocus()
        }
    }
}
