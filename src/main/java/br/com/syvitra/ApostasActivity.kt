/*
 * Hosts the bet-list screen, giving it the saved user name, an optional starting filter from the
 * launching intent, and the callbacks it needs. The screen calls carregarApostas to fetch bets
 * with the stored authorization. Tapping a bet opens its detail activity by bet id. "Bet again"
 * returns to MainActivity carrying the bet's id and poule.
 */
package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme

class ApostasActivity : ComponentActivity() {

    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        sessionManager = SessionManager(this)

        // A launch without the "filtroInicial" extra gets an empty string here, so the screen
        // always receives a non-null filter.
        val filtroInicial = intent.getStringExtra("filtroInicial") ?: ""

        setContent {
            BichoManiaTheme {
                val nomeSalvo = sessionManager.getNome()

                ApostasScreen(
                    nomeUsuario = nomeSalvo,
                    filtroInicial = filtroInicial,
                    onVoltar = {
                        finish()
                    },
                    onCarregarApostas = { filtro ->
                        carregarApostas(filtro)
                    },
                    onApostaClique = { aposta ->
                        val intent = Intent(
                            this@ApostasActivity,
                            ApostaDetalheActivity::class.java
                        )
                        intent.putExtra("apostaId", aposta.apostaId)
                        startActivity(intent)
                    },
                    onApostar = { aposta ->
                        val intent = Intent(
                            this@ApostasActivity,
                            MainActivity::class.java
                        ).apply {
                            putExtra("repetirApostaId", aposta.apostaId)
                            putExtra("repetirPoule", aposta.poule)
                            // If MainActivity is already in the task, CLEAR_TOP finishes the
                            // activities above it, including this one. SINGLE_TOP then hands the
                            // repeat-bet extras to that existing instance instead of creating a
                            // new one.
                            setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                            )
                        }

                        startActivity(intent)
                    }
                )
            }
        }
    }

    /**
     * Every outcome comes back as a ResultadoListaApostas rather than a thrown exception. Callers
     * only need to check sucesso and show mensagem when it is false.
     */
    private suspend fun carregarApostas(
        filtro: String
    ): ResultadoListaApostas {
        val authorization = sessionManager.getAuthorization()

        // A blank authorization stops here, so no request is sent without credentials.
        if (authorization.isBlank()) {
            return ResultadoListaApostas(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        try {
            val response = RetrofitClient.api.listarApostas(
                authorization = authorization,
                filtro = filtro
            )

            if (response.isSuccessful) {
                val body = response.body()

                // Success needs both an HTTP 2xx status and sucesso true in the body. A null body
                // falls to the else branch with the default message.
                return if (body?.sucesso == true) {
                    ResultadoListaApostas(
                        sucesso = true,
                        apostas = body.apostas
                    )
                } else {
                    ResultadoListaApostas(
                        sucesso = false,
                        mensagem = body?.mensagem
                            ?: "Resposta inválida do servidor."
                    )
                }
            }

            // Reached only when the HTTP status is not successful.
            return ResultadoListaApostas(
                sucesso = false,
                mensagem = "Não foi possível carregar as apostas."
            )
        } catch (e: Exception) {
            // Exceptions thrown by the request end here, and the exception text is added to the
            // message.
            return ResultadoListaApostas(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: "erro desconhecido"}"
            )
        }
    }
}
