package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.api.PagamentoCriarRequest
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme
import org.json.JSONObject

class PagamentoActivity : ComponentActivity() {

    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        sessionManager = SessionManager(this)

        val apostaId = intent.getLongExtra("apostaId", 0)

        // getLongExtra returns 0 when "apostaId" is missing, so this rejects both an absent extra
        // and a non-positive id. Returning before setContent means no payment screen is ever built
        // for an invalid bet.
        if (apostaId <= 0) {
            Toast.makeText(this, "Aposta inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                // The create and status callbacks are suspend functions returning a result, so the
                // screen must call them from a coroutine.
                PagamentoScreen(
                    nomeUsuario = sessionManager.getNome(),
                    apostaId = apostaId,
                    onVoltarHome = {
                        voltarMain()
                    },
                    onCriarPagamento = {
                        criarPagamento(apostaId)
                    },
                    onAtualizarStatus = {
                        consultarStatus(apostaId)
                    },
                    onVoltar = {
                        voltarMain()
                    }
                )
            }
        }
    }

    private fun voltarMain() {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP removes any activities stacked above an existing MainActivity, and finish()
        // removes this one, so going back never returns to the payment screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    private suspend fun criarPagamento(apostaId: Long): ResultadoPagamentoTela {
        val authorization = sessionManager.getAuthorization()

        // A blank session token stops the operation before any request is sent.
        if (authorization.isBlank()) {
            return ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.criarPagamento(
                authorization = authorization,
                request = PagamentoCriarRequest(apostaId = apostaId)
            )

            if (response.isSuccessful) {
                val body = response.body()

                // An HTTP success is still a failure when the body is missing or reports sucesso =
                // false. In that case the server's own message is shown if present.
                if (body != null && body.sucesso) {
                    // Missing fields become empty strings, 0.0 or status 0. A missing description
                    // is derived from the status code, using 0 when the status is also absent.
                    ResultadoPagamentoTela(
                        sucesso = true,
                        mensagem = body.mensagem,
                        pagamentoId = body.pagamentoId,
                        apostaId = body.apostaId,
                        poule = body.poule ?: "",
                        valor = body.valor ?: 0.0,
                        status = body.status ?: 0,
                        statusDescricao = body.statusDescricao
                            ?: descricaoStatusPagamento(body.status ?: 0),
                        pixCopiaCola = body.pixCopiaCola ?: "",
                        qrCodeBase64 = body.qrCodeBase64 ?: ""
                    )
                } else {
                    ResultadoPagamentoTela(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível gerar o PIX."
                    )
                }
            } else {
                // A non-2xx response has no parsed body, so the message comes from the raw error
                // body.
                ResultadoPagamentoTela(
                    sucesso = false,
                    mensagem = extrairMensagemErroPagamento(response.errorBody()?.string())
                )
            }
        } catch (e: Exception) {
            ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: "erro desconhecido"}"
            )
        }
    }

    private suspend fun consultarStatus(apostaId: Long): ResultadoPagamentoTela {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.statusPagamento(
                authorization = authorization,
                apostaId = apostaId
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body != null && body.sucesso) {
                    // Unlike creation, the status query also carries the reason, the closing date,
                    // the timestamps, the payment deadline and the payment date.
                    ResultadoPagamentoTela(
                        sucesso = true,
                        mensagem = body.mensagem,
                        pagamentoId = body.pagamentoId,
                        apostaId = body.apostaId,
                        poule = body.poule ?: "",
                        valor = body.valor ?: 0.0,
                        status = body.status ?: 0,
                        statusDescricao = body.statusDescricao
                            ?: descricaoStatusPagamento(body.status ?: 0),
                        motivo = body.motivo,
                        dataHoraFechamento = body.dataHoraFechamento,
                        agoraTimestamp = body.agoraTimestamp,
                        fechamentoTimestamp = body.fechamentoTimestamp,
                        prazoPagamentoTimestamp = body.prazoPagamentoTimestamp,
                        pixCopiaCola = body.pixCopiaCola ?: "",
                        qrCodeBase64 = body.qrCodeBase64 ?: "",
                        dataPagamento = body.dataPagamento
                    )
                } else {
                    ResultadoPagamentoTela(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível consultar o pagamento."
                    )
                }
            } else {
                ResultadoPagamentoTela(
                    sucesso = false,
                    mensagem = extrairMensagemErroPagamento(response.errorBody()?.string())
                )
            }
        } catch (e: Exception) {
            ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: "erro desconhecido"}"
            )
        }
    }

    // Uses the "mensagem" field of a JSON error body, or the raw body when it is not JSON.
    private fun extrairMensagemErroPagamento(erroBruto: String?): String {
        if (erroBruto.isNullOrBlank()) {
            return "Não foi possível realizar a operação."
        }

        return try {
            val json = JSONObject(erroBruto)
            // A JSON object without "mensagem" falls back to the whole raw body. Text that is not
            // a JSON object fails to parse and is also shown raw.
            json.optString("mensagem", erroBruto)
        } catch (e: Exception) {
            erroBruto
        }
    }
}
