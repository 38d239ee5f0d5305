package br.com.syvitra

import android.widget.Toast
import br.com.syvitra.api.RetrofitClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

/*
    Caso de uso: CarregarExtracoesSuspend

    Ela:

    1. Guarda o authorization
    2. Guarda o MainActivity
    3. Guarda o nomeUsuario
    4. Tem invoke(), então parece uma função
    5. Internamente usa this.activity

    Funcionalidade
    O que este caso de uso faz exatamente

    Quando o sistema chama esta classe, o que ela faz é:

    chama a API RetrofitClient.api.listarExtracoesAbertas(authorization)

    espera a resposta

    se a resposta for bem sucedida, abre a tela principal com as extrações do body
    (ou com lista vazia, se o body ou as extrações vierem nulos)

    se a resposta não for bem sucedida, mostra um Toast e abre a tela principal com lista vazia

    se ocorrer exceção (fora o cancelamento), mostra a mensagem do erro em Toast e abre a tela principal com lista vazia

    Ou seja, ela é a ponte entre:

    o código que deseja carregar as extrações
    e a abertura da tela principal dentro da Activity.

 */
class CarregarExtracoesSuspend(

    private val authorization: String,
    private val activity: MainActivity,
    private val nomeUsuario: String

) {

    /**
     * Every path but cancellation ends in abrirTelaPrincipal, so the main screen opens; any failure
     * just gives it an empty list.
     */
    suspend operator fun invoke(

        scope: CoroutineScope

    ) {

        try {

            val response =

                RetrofitClient.api.listarExtracoesAbertas(

                    authorization = authorization

                )

            if (response.isSuccessful) {

                val body = response.body()

                // A successful response with a null body or null extracoes still opens the screen,
                // with an empty list.
                activity.abrirTelaPrincipal(

                    nomeUsuario = nomeUsuario,

                    extracoes = body?.extracoes ?: emptyList()

                )

            } else {

                // Toast needs the main thread, so this must be invoked from a main-thread
                // coroutine.
                Toast.makeText(

                    activity,

                    "Não foi possível carregar as extrações.",

                    Toast.LENGTH_LONG

                ).show()

                activity.abrirTelaPrincipal(

                    nomeUsuario = nomeUsuario,

                    extracoes = emptyList()

                )
            }

        } catch (e: CancellationException) {

            // A cancelled load (the screen went away) ends here, with no toast and no screen.
            throw e

        } catch (e: Exception) {

            // Any other Exception is caught here; when e.message is null, the string template
            // prints "null".
            Toast.makeText(

                activity,

                "Erro ao carregar extrações: ${e.message}",

                Toast.LENGTH_LONG

            ).show()

            activity.abrirTelaPrincipal(

                nomeUsuario = nomeUsuario,

                extracoes = emptyList()

            )
        }
    }

}
