package br.com.syvitra

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import br.com.syvitra.api.LoginRequest
import br.com.syvitra.api.LoginResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.update.AppUpdateManager
import br.com.syvitra.update.DialogAtualizacaoApp
import com.google.gson.Gson
import java.net.ConnectException
import java.net.SocketTimeoutException

class LoginActivity : ComponentActivity() {

    private lateinit var sessionManager: SessionManager
    private lateinit var appUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        sessionManager = SessionManager(this)
        appUpdateManager = AppUpdateManager(this)

        val versaoAtual = obterVersaoAtual()

        setContent {
            BichoManiaTheme {
                val resultadoAtualizacao = remember {
                    mutableStateOf<AppUpdateManager.ResultadoAtualizacao?>(null)
                }

                val verificandoAtualizacao = remember { mutableStateOf(true) }

                // Runs once when the content is first composed. A logged-in user is forwarded only
                // when no update is offered; otherwise the dialog's "later" button does the
                // forwarding.
                LaunchedEffect(Unit) {
                    val resultado = appUpdateManager.verificarAtualizacao()

                    // Cleared before branching so the login screen leaves its checking state
                    // whatever the result is.
                    verificandoAtualizacao.value = false

                    if (resultado.disponivel) {
                        resultadoAtualizacao.value = resultado
                    } else {
                        if (sessionManager.estaLogado()) {
                            abrirMainActivity()
                        }
                    }
                }

                LoginScreen(
                    versaoAtual = versaoAtual,
                    verificandoAtualizacao = verificandoAtualizacao.value,
                    onEntrar = { email, senha ->
                        realizarLogin(email, senha)
                    }
                )

                resultadoAtualizacao.value?.let { resultado ->
                    val url = resultado.versao?.url.orEmpty()

                    DialogAtualizacaoApp(
                        resultado = resultado,
                        onAtualizar = {
                            appUpdateManager.baixarEInstalar(url)
                        },
                        onMaisTarde = {
                            resultadoAtualizacao.value = null

                            if (sessionManager.estaLogado()) {
                                abrirMainActivity()
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Guards against `onCreate` having stopped before the manager was assigned.
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.retomarInstalacaoSeNecessario()
        }
    }

    override fun onDestroy() {
        // The manager is released before the superclass tears the activity down.
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.destruir()
        }

        super.onDestroy()
    }

    private fun abrirMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // Clearing the task, together with `finish()`, means Back from the main screen does not
        // return to login.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun obterVersaoAtual(): String {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }

            // Uses "1.0.0" when the version name is null or the package lookup throws.
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    /**
     * Returns null after a successful login, once navigation has started. Otherwise it returns a
     * message for the screen to show.
     */
    private suspend fun realizarLogin(email: String, senha: String): String? {
        return try {
            val response = RetrofitClient.api.login(
                LoginRequest(
                    email = email.trim(),
                    senha = senha
                )
            )

            if (response.isSuccessful) {
                val resposta = response.body()

                when {
                    resposta == null -> "Não foi possível realizar o login"

                    // The server can answer with an HTTP success and still reject the login
                    // through `sucesso`.
                    !resposta.sucesso -> resposta.mensagem ?: "Não foi possível realizar o login"

                    resposta.token.isNullOrBlank() -> {
                        "O servidor não retornou o token de acesso"
                    }

                    else -> {
                        // A missing user id is stored as 0.
                        sessionManager.salvarSessao(
                            usuarioId = resposta.usuarioId ?: 0,
                            nome = resposta.nome,
                            email = resposta.email,
                            token = resposta.token
                        )

                        Toast.makeText(
                            this,
                            resposta.mensagem,
                            Toast.LENGTH_SHORT
                        ).show()

                        abrirMainActivity()

                        null
                    }
                }
            } else {
                // A null or unparsable error body ends in the catch below, which falls back to a
                // message chosen by status code.
                val erroJson = response.errorBody()?.string()

                try {
                    val erro = Gson().fromJson(erroJson, LoginResponse::class.java)
                    erro.mensagem ?: mensagemErroHttp(response.code())
                } catch (e: Exception) {
                    mensagemErroHttp(response.code())
                }
            }
        } catch (e: ConnectException) {
            "Não foi possível conectar ao servidor."
        } catch (e: SocketTimeoutException) {
            "Tempo de conexão esgotado."
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }

    /**
     * Status codes not listed here fall back to a generic login error.
     */
    private fun mensagemErroHttp(codigo: Int): String {
        return when (codigo) {
            400 -> "Dados de login inválidos"
            401 -> "Email ou senha inválidos"
            403 -> "Acesso não autorizado"
            404 -> "Serviço de login não encontrado"
            500 -> "Erro interno no servidor"
            else -> "Erro ao realizar login"
        }
    }
}
