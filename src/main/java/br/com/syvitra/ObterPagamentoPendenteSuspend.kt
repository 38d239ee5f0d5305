/*
 * Suspend wrapper that forwards to MainActivity.obterPagamentoPendente and returns its nullable
 * PagamentoPendenteResponse as is.
 */
package br.com.syvitra

import br.com.syvitra.api.PagamentoPendenteResponse

class ObterPagamentoPendenteSuspend(

    private val activity: MainActivity

) {

    suspend operator fun invoke():
            PagamentoPendenteResponse? {

        return activity.obterPagamentoPendente()

    }

}
