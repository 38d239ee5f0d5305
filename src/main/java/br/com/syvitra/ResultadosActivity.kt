package br.com.syvitra

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme

class ResultadosActivity : ComponentActivity() {

    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // Must be set before setContent, whose callbacks read it.
        sessionManager = SessionManager(this)

        setContent {
            BichoManiaTheme {
                ResultadosScreen(
                    sessionManager.getNome(),
                    {
                        finish()
                    },
                    { filtro ->
                        carregarResultados(filtro)
                    }
                )
            }
        }
    }

    private suspend fun carregarResultados(
        filtro: String
    ): ResultadoListaResultados {
        val authorization = sessionManager.getAuthorization()

        // A blank authorization returns a failure before any request is made.
        if (authorization.isBlank()) {
            return ResultadoListaResultados(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        // Every exception becomes a failure result, so callers always get a
        // ResultadoListaResultados.
        return try {
            val response = RetrofitClient.api.listarResultados(
                authorization,
                filtro
            )

            if (response.isSuccessful) {
                val body = response.body()

                // A null body or a sucesso that is false or null counts as failure, using the
                // server's mensagem when present.
                if (body?.sucesso == true) {
                    ResultadoListaResultados(
                        sucesso = true,
                        resultados = body.resultados
                    )
                } else {
                    ResultadoListaResultados(
                        sucesso = false,
                        mensagem = body?.mensagem
                            ?: "Resposta inválida do servidor."
                    )
                }
            } else {
                // For a non-2xx status the body is not read, so any server message is dropped.
                ResultadoListaResultados(
                    sucesso = false,
                    mensagem = "Não foi possível carregar os resultados."
                )
            }
        } catch (erro: Exception) {
            ResultadoListaResultados(
                sucesso = false,
                mensagem = "Erro de comunicação: ${erro.message ?: "erro desconhecido"}"
            )
        }
    }
}
