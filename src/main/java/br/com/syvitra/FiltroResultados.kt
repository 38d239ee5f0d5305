/*
 * Result filters, each pairing the on-screen titulo with its parametro string.
 */
package br.com.syvitra

enum class FiltroResultados(val titulo: String, val parametro: String) {
    HOJE(titulo = "HOJE", parametro = "hoje"),
    MES(titulo = "ÚLTIMAS 10 DO MÊS", parametro = "mes")
}
