/*
 * Declares an empty class with no fields and no Room table mapping.
 */
package com.renvizo.preview.db.entity

class ImportEditVideoTransitionEntity {
}
