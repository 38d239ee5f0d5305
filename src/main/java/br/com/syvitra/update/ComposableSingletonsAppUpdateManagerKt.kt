package br.com.syvitra.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import br.com.syvitra.api.AppVersaoResponse

/**
 * Each lambda here is created once with this object. Both previews set obrigatoria to
 * the same value in ResultadoAtualizacao and in AppVersaoResponse. In the optional one,
 * versaoMinima 1 is below versionCode 2; in the mandatory one, versaoMinima 3 equals versionCode
 * 3. Their onAtualizar and onDepois are empty, so taps in the dialog change nothing.
 */
@Suppress("unused")
object ComposableSingletonsAppUpdateManagerKt {

    // Conteúdo do botão "DEPOIS" do diálogo de atualização
    internal val textoBotaoDepois: @Composable RowScope.() -> Unit = {
        Text(
            text = "DEPOIS",
            fontWeight = FontWeight.Bold
        )
    }

    // Pré-visualização de atualização opcional
    internal val previewAtualizacaoOpcional: @Composable () -> Unit = {
        val estadoPreview = AppUpdateManager.ResultadoAtualizacao(
            disponivel = true,
            obrigatoria = false,
            versao = AppVersaoResponse(
                sucesso = true,
                versionCode = 2,
                versionName = "1.0.1",
                versaoMinima = 1,
                obrigatoria = false,
                url = "https://downloads.example/download/app.apk",
                novidades = listOf(
                    "Melhorias nas apostas.",
                    "Correções no pagamento PIX.",
                    "Melhorias nos resultados."
                ),
                null
            )
        )
        DialogAtualizacaoApp(
            atualizacao = estadoPreview,
            onAtualizar = { },
            onDepois = { }
        )
    }

    // Pré-visualização de atualização obrigatória
    internal val previewAtualizacaoObrigatoria: @Composable () -> Unit = {
        val estadoPreview = AppUpdateManager.ResultadoAtualizacao(
            disponivel = true,
            obrigatoria = true,
            versao = AppVersaoResponse(
                sucesso = true,
                versionCode = 3,
                versionName = "1.1.0",
                versaoMinima = 3,
                obrigatoria = true,
                url = "https://downloads.example/download/app.apk",
                novidades = listOf(
                    "Novo sistema de atualização.",
                    "Melhorias de segurança.",
                    "Correções importantes."
                ),
                null
            )
        )
        DialogAtualizacaoApp(
            atualizacao = estadoPreview,
            onAtualizar = { },
            onDepois = { }
        )
    }
}
