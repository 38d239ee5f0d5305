/*
 * Forwards apostaId to MainActivity.obterSituacaoAposta and returns its nullable String unchanged.
 */
package br.com.syvitra

class ObterSituacaoApostaSuspend(

    private val activity: MainActivity

) {

    suspend operator fun invoke(

        apostaId: Long

    ): String? {

        return activity.obterSituacaoAposta(apostaId)

    }

}
