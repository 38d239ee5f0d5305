package br.com.syvitra

import br.com.syvitra.api.ApostaAbertaResponse

/**
 * Delegates to MainActivity.obterApostaAberta with the given apostaId, unchanged.
 */
class ObterApostaAbertaSuspend(
    private val activity: MainActivity
) {

    suspend operator fun invoke(
        apostaId: Long
    ): ApostaAbertaResponse? {

        return activity.obterApostaAberta(apostaId)
    }
}
