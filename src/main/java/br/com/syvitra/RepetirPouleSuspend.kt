/*
 * Passes apostaIdOrigem and extracaoDataIdDestino by name to MainActivity.repetirPoule and returns
 * its ResultadoRepeticaoPoule unchanged.
 */
package br.com.syvitra

class RepetirPouleSuspend(
    private val activity: MainActivity
) {

    suspend operator fun invoke(
        apostaIdOrigem: Long,
        extracaoDataIdDestino: Long
    ): ResultadoRepeticaoPoule {

        return activity.repetirPoule(
            apostaIdOrigem = apostaIdOrigem,
            extracaoDataIdDestino = extracaoDataIdDestino
        )
    }
}
