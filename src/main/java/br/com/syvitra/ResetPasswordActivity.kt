package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.api.ResetPasswordRequest
import br.com.syvitra.api.ResetPasswordResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.ui.theme.BichoManiaTheme
import com.google.gson.Gson

/**
 * Returns null from alterarSenha on success, because the screen is replaced by login; otherwise it
 * returns the message the screen should show.
 */
class ResetPasswordActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A missing "email" extra becomes an empty string, so the field starts blank.
        val emailInicial = intent.getStringExtra("email").orEmpty()

        setContent {
            BichoManiaTheme {
                ResetPasswordScreen(
                    emailInicial = emailInicial,
                    onAlterarSenha = { email, codigo, novaSenha ->
                        alterarSenha(email, codigo, novaSenha)
                    },
                    onVoltar = {
                        finish()
                    }
                )
            }
        }
    }

    private suspend fun alterarSenha(
        email: String,
        codigo: String,
        novaSenha: String
    ): String? {
        return try {
            val response = RetrofitClient.api.resetPassword(
                ResetPasswordRequest(
                    email = email,
                    codigo = codigo,
                    novaSenha = novaSenha
                )
            )

            if (response.isSuccessful) {
                val body = response.body()

                // A null body counts as failure, even on a 2xx status.
                if (body?.sucesso == true) {
                    Toast.makeText(
                        this,
                        body.mensagem.ifBlank { "Senha alterada com sucesso" },
                        Toast.LENGTH_LONG
                    ).show()

                    val intent = Intent(this, LoginActivity::class.java)
                    // Clearing the task stops Back from returning to this screen after the
                    // password changes.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    finish()

                    null
                } else {
                    // Shows the server's message when it sends one, otherwise a default.
                    body?.mensagem ?: "Não foi possível alterar a senha."
                }
            } else {
                // The error body can be read only once, so it is kept in this local.
                val erroBody = response.errorBody()?.string()

                try {
                    // Invalid JSON throws and falls back to the HTTP-code message. A null or empty
                    // body gives null and takes the same fallback.
                    val erro = Gson().fromJson(erroBody, ResetPasswordResponse::class.java)
                    erro?.mensagem ?: mensagemErroHttp(response.code())
                } catch (e: Exception) {
                    mensagemErroHttp(response.code())
                }
            }
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }

    /**
     * Any code not listed here, such as 401, gets the generic message.
     */
    private fun mensagemErroHttp(codigo: Int): String {
        return when (codigo) {
            400 -> "Código inválido, expirado ou dados incorretos"
            404 -> "Serviço não encontrado"
            500 -> "Erro interno no servidor"
            else -> "Não foi possível alterar a senha"
        }
    }
}
