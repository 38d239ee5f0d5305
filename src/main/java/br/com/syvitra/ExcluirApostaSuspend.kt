package br.com.syvitra

import android.widget.Toast
import br.com.syvitra.api.ApostaAcaoRequest
import br.com.syvitra.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope

/*
    Caso de uso: ExcluirApostaSuspend
    Esta classe executa a exclusão de uma aposta. Ela guarda:
    authorization
    apostaId
    a própria MainActivity

    E depois tem função invoke(), então ela parece uma função quando o MainActivity chama.
    Funcionalidade

    O que ela faz:

    tenta chamar a API RetrofitClient.api.excluirAposta(...)

    espera resposta do backend

    se der certo, mostra a mensagem de sucesso

    soma 1 no refreshAposta

    se a resposta não for bem sucedida, extrai a mensagem de erro e mostra em Toast

    se ocorrer exceção, mostra uma mensagem amigável

    Ou seja: ela é o caso de uso “excluir aposta”.
 */
class ExcluirApostaSuspend(
    private val authorization: String,
    private val apostaId: Long,
    private val activity: MainActivity
) {
    /**
     * Every outcome shows a Toast, but only a successful response with sucesso == true increments
     * refreshAposta.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val response = RetrofitClient.api.excluirAposta(
                authorization = authorization,
                request = ApostaAcaoRequest(apostaId = apostaId)
            )

            if (response.isSuccessful) {
                val body = response.body()
                // A null body counts as failure; the == true check also smart-casts body to
                // non-null on the next line.
                if (body?.sucesso == true) {
                    Toast.makeText(activity, body.mensagem, Toast.LENGTH_SHORT).show()
                    activity.refreshAposta++
                } else {
                    Toast.makeText(activity, body?.mensagem ?: "Não foi possível excluir a aposta.", Toast.LENGTH_LONG).show()
                }
            } else {
                // errorBody() may be null, and that null goes to extrairMensagemErro unchanged.
                val mensagem = activity.extrairMensagemErro(response.errorBody()?.string())
                Toast.makeText(activity, mensagem, Toast.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            // Uses "erro desconhecido" when the exception carries no message.
            Toast.makeText(activity, "Erro ao excluir aposta: ${e.message ?: "erro desconhecido"}", Toast.LENGTH_LONG).show()
        }
    }
}
