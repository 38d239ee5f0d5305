/*
 * Bet-list filters pairing a display title with a parametro string; TODAS and FAVORITOS send the
 * same one.
 */
package br.com.syvitra

enum class FiltroApostas(val titulo: String, val parametro: String) {
    TODAS(titulo = "TODAS", parametro = "todos"),
    FAVORITOS(titulo = "FAVORITOS", parametro = "todos"),
    PENDENTES(titulo = "PENDENTES", parametro = "pendentes"),
    PAGAS(titulo = "PAGAS", parametro = "pagas"),
    FINALIZADAS(titulo = "FINALIZADAS", parametro = "finalizadas")
}
