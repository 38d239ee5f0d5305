/*
 * Data class holding a single email string, compared and copied by value.
 */
package br.com.syvitra.api

data class RemindRequest(
    val email: String
)
