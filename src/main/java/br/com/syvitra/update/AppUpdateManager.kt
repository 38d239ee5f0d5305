package br.com.syvitra.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import br.com.syvitra.api.AppVersaoResponse
import br.com.syvitra.ui.theme.BichoManiaTheme

/**
 * Every mandatory/optional choice here reads atualizacao.obrigatoria. versao.isObrigatoria is
 * never consulted, so the two flags can disagree without affecting the dialog.
 */
@Composable
fun DialogAtualizacaoApp(
    atualizacao: AppUpdateManager.ResultadoAtualizacao,
    onAtualizar: () -> Unit,
    onDepois: () -> Unit
) {
    // Renders nothing unless an update is available and a version is attached. Callers can
    // therefore leave this in the tree unconditionally.
    if (!atualizacao.disponivel) return
    val versao = atualizacao.versao ?: return

    // When the update is mandatory, back presses and taps outside are ignored, so the dialog can
    // only be left through onAtualizar.
    AlertDialog(
        onDismissRequest = {
            if (!atualizacao.obrigatoria) onDepois()
        },

        confirmButton = {
            Button(onClick = onAtualizar) {
                Text(
                    text = if (atualizacao.obrigatoria) {
                        "ATUALIZAR AGORA"
                    } else {
                        "ATUALIZAR"
                    },
                    fontWeight = FontWeight.ExtraBold
                )
            }
        },

        dismissButton = {
            if (!atualizacao.obrigatoria) {
                // Only optional updates offer a way to postpone. This matches the dismiss rule
                // above.
                TextButton(onClick = onDepois) {
                    Text("DEPOIS")
                }
            }
        },

        title = {
            Text(
                text = if (atualizacao.obrigatoria) {
                    "Atualização necessária"
                } else {
                    "Nova versão disponível"
                },
                fontWeight = FontWeight.ExtraBold
            )
        },

        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                Text(
                    text = "Versão ${versao.versionName}",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )

                // The extra explanation and its 5.dp spacer appear only for mandatory updates.
                // Together with the column's 5.dp spacing, this leaves a 10.dp gap under the
                // version line.
                if (atualizacao.obrigatoria) {
                    Spacer(modifier = Modifier.height(5.dp))

                    Text(
                        text = "Esta atualização é necessária para continuar utilizando o BichoMania."
                    )
                }

                // An empty novidades list hides the whole section, including its heading and
                // spacer.
                if (versao.novidades.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(10.dp))

                    Text(
                        text = "Novidades",
                        fontWeight = FontWeight.ExtraBold
                    )

                    versao.novidades.forEach { novidade ->
                        Text(
                            text = "• $novidade",
                            modifier = Modifier.padding(vertical = 1.dp)
                        )
                    }
                }
            }
        }
    )
}

@Preview(showBackground = true)
@Composable
fun DialogAtualizacaoOpcionalPreview() {
    BichoManiaTheme {
        DialogAtualizacaoApp(
            atualizacao = AppUpdateManager.ResultadoAtualizacao(
                disponivel = true,
                obrigatoria = false,
                versao = AppVersaoResponse(
                    versionCode = 58,
                    versionName = "7.6",
                    apkUrl = "https://downloads.example/app.apk",
                    novidades = listOf(
                        "Corrigimos falhas",
                        "Melhoramos desempenho"
                    ),
                    changelog = "",
                    minVersionCode = 1,
                    isObrigatoria = false
                )
            ),
            onAtualizar = {},
            onDepois = {}
        )
    }
}

/**
 * The mandatory variant should render without a DEPOIS button, and dismissing it should have no
 * effect.
 */
@Preview(showBackground = true)
@Composable
fun DialogAtualizacaoObrigatoriaPreview() {
    BichoManiaTheme {
        DialogAtualizacaoApp(
            atualizacao = AppUpdateManager.ResultadoAtualizacao(
                disponivel = true,
                obrigatoria = true,
                versao = AppVersaoResponse(
                    versionCode = 58,
                    versionName = "7.6",
                    apkUrl = "https://downloads.example/app.apk",
                    novidades = listOf(
                        "Versão anterior não suportada"
                    ),
                    changelog = "",
                    minVersionCode = 58,
                    isObrigatoria = true
                )
            ),
            onAtualizar = {},
            onDepois = {}
        )
    }
}
