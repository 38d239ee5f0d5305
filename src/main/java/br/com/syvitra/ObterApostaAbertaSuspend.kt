package br.com.syvitra

import br.com.syvitra.api.ApostaAbertaResponse

/**
 * Delegates to MainActivity.obterApostaAberta with the given extracaoDataId, unchanged.
 */
class ObterApostaAbertaSuspend(
    private val activity: MainActivity
) {

    suspend operator fun invoke(
        extracaoDataId: Long
    ): ApostaAbertaResponse? {

        return activity.obterApostaAberta(extracaoDataId)
    }
}
