/*
 * Version data for the app; only novidades and mensagem have defaults, an empty list and null.
 */
package br.com.syvitra.api

data class AppVersaoResponse(
    val sucesso: Boolean,
    val versionCode: Int,
    val versionName: String,
    val versaoMinima: Int,
    val obrigatoria: Boolean,
    val url: String,
    val novidades: List<String> = emptyList(),
    val mensagem: String? = null
)
