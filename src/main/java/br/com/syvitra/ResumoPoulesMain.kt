/*
 * Immutable tally of poules across seven statuses, each count defaulting to zero, with their sum
 * derived.
 */
package br.com.syvitra

data class ResumoPoulesMain(
    val emAndamento: Int = 0,
    val aguardandoPagamento: Int = 0,
    val aguardandoResultado: Int = 0,
    val aguardandoApuracao: Int = 0,
    val premiadas: Int = 0,
    val naoPremiadas: Int = 0,
    val canceladas: Int = 0
) {
    /**
     * Recomputed on every read, so copies never carry a stale total.
     */
    val total: Int
        get() = emAndamento + aguardandoPagamento + aguardandoResultado + aguardandoApuracao + premiadas + naoPremiadas + canceladas
}
