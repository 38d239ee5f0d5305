package br.com.syvitra

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import br.com.syvitra.api.RegisterRequest
import br.com.syvitra.api.RegisterResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.ui.theme.BichoManiaTheme
import com.google.gson.Gson

class RegisterActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            BichoManiaTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    RegisterScreen(
                        onRegistrar = { nome, email, senha ->
                            registrarUsuario(nome, email, senha)
                        },
                        onVoltarLogin = {
                            finish()
                        }
                    )
                }
            }
        }
    }

    // Returns null on success, otherwise the error message to show
    private suspend fun registrarUsuario(nome: String, email: String, senha: String): String? {
        // Any exception from the request, including network failures, lands in the outer catch and
        // is returned as a connection error message instead of being thrown to the screen.
        return try {
            val response = RetrofitClient.api.register(
                RegisterRequest(
                    nome = nome,
                    email = email,
                    senha = senha
                )
            )

            if (response.isSuccessful) {
                val body = response.body()
                // A null body counts as failure, as does sucesso being false or null, even when
                // the HTTP status is a success.
                if (body?.sucesso == true) {
                    Toast.makeText(
                        this,
                        body.mensagem.ifBlank { "Cadastro realizado com sucesso" },
                        Toast.LENGTH_LONG
                    ).show()

                    // On success the activity closes and null is returned, so the caller shows no
                    // error.
                    finish()
                    null
                } else {
                    body?.mensagem ?: "Não foi possível realizar o cadastro"
                }
            } else {
                val erroBody = response.errorBody()?.string()

                // A null or unparsable error body makes this line throw, which falls back to the
                // generic message.
                try {
                    Gson().fromJson(erroBody, RegisterResponse::class.java).mensagem
                } catch (e: Exception) {
                    "Erro ao cadastrar usuário"
                }
            }
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }
}
