/*
 * Suspend wrapper over MainActivity.carregarUltimaPouleRepetivel that returns its result, null
 * included, unchanged.
 */
package br.com.syvitra

class CarregarUltimaPouleRepetivelSuspend(

    private val activity: MainActivity

) {

    suspend operator fun invoke():
            AtalhoUltimaPoule? {

        return activity.carregarUltimaPouleRepetivel()

    }

}
