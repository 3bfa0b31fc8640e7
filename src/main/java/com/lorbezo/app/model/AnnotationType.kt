/*
 * The kinds of annotation a page can carry. AnnotationData.type says which of its fields apply.
 */
package com.lorbezo.app.model

enum class AnnotationType {
    FREEHAND,
    HIGHLIGHT,
    TEXT_NOTE,
    SIGNATURE
}
