/*
 * Wraps MainActivity.carregarResumoPoules as a suspend call and returns its ResumoPoulesMain
 * unchanged.
 */
package br.com.syvitra

class CarregarResumoPoulesSuspend(

    private val activity: MainActivity

) {

    suspend operator fun invoke():
            ResumoPoulesMain {

        return activity.carregarResumoPoules()

    }

}
