/*
 * Holds the name, email and password given to register a user.
 */
package br.com.syvitra.api

data class RegisterRequest(
    val nome: String,
    val email: String,
    val senha: String
)
