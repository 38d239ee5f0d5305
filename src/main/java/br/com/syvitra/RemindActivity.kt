/*
 * Shows the password-recovery screen and sends the typed email to the remind endpoint through
 * RetrofitClient. RemindScreen gets solicitarRecuperacao as its submit callback and finish as its
 * back action. On a successful response a toast appears and ResetPasswordActivity opens with the
 * email. Any other outcome returns a text for the screen to show.
 */
package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import br.com.syvitra.api.RemindRequest
import br.com.syvitra.api.RemindResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.ui.theme.BichoManiaTheme
import com.google.gson.Gson

class RemindActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            BichoManiaTheme(darkTheme = false) {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    // onEnviar calls a suspend function, so RemindScreen must invoke it from a
                    // coroutine.
                    RemindScreen(
                        onEnviar = { email ->
                            solicitarRecuperacao(email)
                        },
                        onVoltar = {
                            finish()
                        }
                    )
                }
            }
        }
    }

    // Returns null on success (and opens the reset screen), otherwise an error message to show.
    suspend fun solicitarRecuperacao(email: String): String? {
        return try {
            val response = RetrofitClient.api.remindPassword(
                RemindRequest(email = email)
            )

            if (response.isSuccessful) {
                // A missing body or a blank mensagem falls back to a fixed text, so the toast is
                // never empty.
                val mensagem = response.body()?.mensagem?.takeIf { it.isNotBlank() }
                    ?: "Verifique seu email"

                Toast.makeText(
                    this,
                    mensagem,
                    Toast.LENGTH_LONG
                ).show()

                val intent = Intent(this, ResetPasswordActivity::class.java)
                // The address goes to the next screen under the key "email".
                intent.putExtra("email", email)

                startActivity(intent)

                return null
            }

            // The error body can be read only once, so it is consumed here; its JSON mensagem is
            // preferred over the code-based text.
            val erroBody = response.errorBody()?.string()

            try {
                // If erroBody is null, Gson returns null and the code-based message is used.
                Gson().fromJson(
                    erroBody,
                    RemindResponse::class.java
                )?.mensagem ?: mensagemErroHttp(response.code())
            } catch (e: Exception) {
                // Malformed JSON also falls back to the status-code mapping.
                mensagemErroHttp(response.code())
            }
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }

    private fun mensagemErroHttp(codigo: Int): String {
        // Unlisted codes such as 401 or 503 get the generic message.
        return when (codigo) {
            400 -> "Email inválido"
            404 -> "Serviço de recuperação não encontrado"
            500 -> "Erro interno no servidor"
            else -> "Não foi possível solicitar a recuperação da senha"
        }
    }
}
