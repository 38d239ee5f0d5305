/*
 * Shared Compose components for four screen states: loading, an action in progress, a failure with
 * optional retry, and empty data. Each one centers its content in a full-width column padded by
 * espacoXL. Processing, error and empty states wrap that column in a Card with shape grande and
 * their own background color, while loading draws straight on the caller's background. None of
 * them holds state; the caller chooses which one to show and supplies the texts and the retry
 * callback.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.BichoManiaTypography

/**
 * Loading state padrão do app.
 * Responsável apenas por indicar carregamento.
 */
@Composable
fun BichoManiaLoadingState(
    modifier: Modifier = Modifier,
    mensagem: String = "Carregando..."
) {
    // The caller's modifier comes first in the chain, and fillMaxWidth and padding are appended to
    // it, so any size or offset the caller sets applies outside the inner padding.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(BichoManiaDimens.espacoXL),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // No progress value is given, so this is the indeterminate spinner that keeps turning
        // until the composable leaves the tree.
        CircularProgressIndicator(color = BichoManiaColors.verdeSecundario)
        Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
        Text(
            text = mensagem,
            color = BichoManiaColors.textoSecundario,
            textAlign = TextAlign.Center,
            style = BichoManiaTypography.corpoPequeno
        )
    }
}

/**
 * Estado visual neutro para ações em andamento.
 */
@Composable
fun BichoManiaProcessingState(
    modifier: Modifier = Modifier,
    mensagem: String = "Processando..."
) {
    // The caller's modifier goes on the Card, and the inner Column starts from a fresh Modifier,
    // so outer padding or size sets the card's bounds rather than the content's.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.verdeMuitoClaro)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BichoManiaDimens.espacoXL),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The spinner matches the loading state, but the message uses textoPrincipal with the
            // label style instead of textoSecundario with corpoPequeno, which sets processing
            // apart from plain loading.
            CircularProgressIndicator(color = BichoManiaColors.verdeSecundario)
            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
            Text(
                text = mensagem,
                color = BichoManiaColors.textoPrincipal,
                textAlign = TextAlign.Center,
                style = BichoManiaTypography.label
            )
        }
    }
}

/**
 * Botão primário de nova tentativa.
 */
@Composable
fun BichoManiaRetryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    texto: String = "TENTAR NOVAMENTE",
    enabled: Boolean = true
) {
    // When enabled is false, Button ignores clicks and switches to the disabled container and
    // content colors set below.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = BichoManiaShapes.medio,
        colors = ButtonDefaults.buttonColors(
            containerColor = BichoManiaColors.verdeSecundario,
            contentColor = BichoManiaColors.branco,
            disabledContainerColor = BichoManiaColors.desabilitado,
            disabledContentColor = BichoManiaColors.textoDesabilitado
        )
    ) {
        Text(text = texto, style = BichoManiaTypography.botao)
    }
}

/**
 * Estado visual reutilizável para falhas descritas em texto.
 * Mostra o botão de nova tentativa somente quando há ação de retry.
 */
@Composable
fun BichoManiaErrorState(
    mensagem: String,
    modifier: Modifier = Modifier,
    titulo: String = "Não foi possível concluir",
    onTentarNovamente: (() -> Unit)? = null
) {
    // copy(alpha = 0.1f) returns a new Color at 10% opacity and leaves BichoManiaColors.erro
    // unchanged, so the title and icon still use the full-strength error color on this faint red
    // background.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.erro.copy(alpha = 0.1f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BichoManiaDimens.espacoXL),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null contentDescription marks the icon as decorative for accessibility services;
            // the title and message Text nodes carry the meaning.
            Icon(imageVector = Icons.Default.ErrorOutline, contentDescription = null, tint = BichoManiaColors.erro)
            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoS))
            Text(
                text = titulo,
                color = BichoManiaColors.erro,
                textAlign = TextAlign.Center,
                style = BichoManiaTypography.tituloCard
            )
            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXS))
            Text(
                text = mensagem,
                color = BichoManiaColors.textoPrincipal,
                textAlign = TextAlign.Center,
                style = BichoManiaTypography.corpoPequeno
            )

            // With a null callback neither the spacer nor the button is composed, so no empty
            // space is left at the bottom of the card.
            if (onTentarNovamente != null) {
                Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
                // The button keeps its default text and enabled = true, and gets no modifier, so
                // it is sized by its own content.
                BichoManiaRetryButton(onClick = onTentarNovamente)
            }
        }
    }
}

/**
 * Estado vazio reutilizável para telas que ainda não possuem dados.
 */
@Composable
fun BichoManiaEmptyState(
    titulo: String,
    mensagem: String,
    modifier: Modifier = Modifier
) {
    // The background comes from MaterialTheme.colorScheme.surface rather than a BichoMania color,
    // so it follows whichever MaterialTheme is in effect where the component is placed.
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(BichoManiaDimens.espacoXL),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Inbox icon uses the same green tint as the spinners and retry button, unlike the
            // error icon, which uses the error color.
            Icon(imageVector = Icons.Default.Inbox, contentDescription = null, tint = BichoManiaColors.verdeSecundario)
            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
            Text(
                text = titulo,
                color = BichoManiaColors.textoPrincipal,
                textAlign = TextAlign.Center,
                style = BichoManiaTypography.tituloCard
            )
            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXS))
            Text(
                text = mensagem,
                color = BichoManiaColors.textoSecundario,
                textAlign = TextAlign.Center,
                style = BichoManiaTypography.corpoPequeno
            )
        }
    }
}

/**
 * The preview stacks all four states with an espacoM gap between them so they can be compared in a
 * single render.
 */
@Preview(showBackground = true)
@Composable
fun BichoManiaStateComponentsPreview() {
    BichoManiaTheme {
        Column(verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoM)) {
            BichoManiaLoadingState()
            BichoManiaProcessingState()
            // Passing a non-null empty lambda makes the retry button appear in the preview, since
            // the button is hidden only when the callback is null.
            BichoManiaErrorState(mensagem = "Digite os dígitos manualmente.", onTentarNovamente = {})
            BichoManiaEmptyState(
                titulo = "Nenhum resultado ainda.",
                mensagem = "Consulte um grupo específico para ver os sorteios disponíveis."
            )
        }
    }
}
