/*
 * Maps a ticket's situation text to a label, colours and an icon, and uses that mapping to draw
 * one history card from an ApostaListaItem. CardAposta calls obterVisualSituacao once per
 * composition. It then reuses the normalised label twice: for the status chip and to decide
 * whether a notice box appears, so both places depend on the same exact upper-case strings. The
 * card keeps no state of its own. The favourite flag, the filter mode and the three actions all
 * come from the caller, which decides what a tap, a star press or REPETIR actually does.
 */
package br.com.syvitra

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaListaItem
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes

import java.util.Locale

/**
 * Short alias for the object whose members the card uses below: the filled favourite icon, the two
 * notice contents and the content of the REPETIR button.
 */
private val apostasSingletons = `ComposableSingletons$ApostasActivityKt`

/**
 * Label, colours and icon of a ticket's situation as the server names it ("PAGA", "PREMIADA"...).
 */
fun obterVisualSituacao(situacao: String): VisualSituacao {
    // Trimming and upper-casing with the pt-BR locale lets " paga" or "Paga" match the "PAGA"
    // branch, and accented letters such as Ã and Ç are upper-cased as Portuguese expects. The
    // normalised text is also returned as the label, so even an unknown situation is shown trimmed
    // and in upper case.
    val texto = situacao.trim().uppercase(Locale.forLanguageTag("pt-BR"))

    // Several situations share one style. AGUARDANDO PAGAMENTO and PIX EXPIRADO both get the
    // warning colour with the payment icon, and PAGA and AGUARDANDO RESULTADO both get the green
    // check. Any text not listed falls to the else branch, with the neutral grey style and an info
    // icon, so a new server situation still renders instead of failing.
    return when (texto) {
        "EM ANDAMENTO" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.textoSecundario,
            fundo = BichoManiaColors.desabilitado.copy(alpha = 0.18f),
            icone = Icons.Default.Edit
        )

        "AGUARDANDO PAGAMENTO",
        "PIX EXPIRADO" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.aviso,
            fundo = BichoManiaColors.aviso.copy(alpha = 0.12f),
            icone = Icons.Default.Payments
        )

        "PAGA",
        "AGUARDANDO RESULTADO" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.verdeSecundario,
            fundo = BichoManiaColors.verdeMuitoClaro,
            icone = Icons.Default.CheckCircle
        )

        "AGUARDANDO APURAÇÃO" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.aviso,
            fundo = BichoManiaColors.aviso.copy(alpha = 0.12f),
            icone = Icons.Default.HourglassTop
        )

        "PREMIADA" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.verdePrincipal,
            fundo = BichoManiaColors.verdeClaro,
            icone = Icons.Default.EmojiEvents
        )

        "NÃO PREMIADA" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.textoSecundario,
            fundo = BichoManiaColors.desabilitado.copy(alpha = 0.18f),
            icone = Icons.Default.RemoveCircleOutline
        )

        "CANCELADA" -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.erro,
            fundo = BichoManiaColors.erro.copy(alpha = 0.1f),
            icone = Icons.Default.Block
        )

        else -> VisualSituacao(
            texto = texto,
            cor = BichoManiaColors.textoSecundario,
            fundo = BichoManiaColors.desabilitado.copy(alpha = 0.18f),
            icone = Icons.Default.Info
        )
    }
}

/**
 * One ticket of the history: tapping the card opens it, the star marks or unmarks it as a
 * favourite and "REPETIR" asks for a copy of it in an open draw.
 */
@Composable
fun CardAposta(
    aposta: ApostaListaItem,
    modifier: Modifier = Modifier,
    isFavorito: Boolean,
    isFavoritosFilter: Boolean,
    onRepetirAposta: () -> Unit,
    onApostaClick: () -> Unit,
    onAlternarFavorito: () -> Unit
) {
    // Recomputed on every recomposition from the raw server text. visual.texto is the trimmed,
    // upper-case form that the comparisons further down rely on.
    val visual = obterVisualSituacao(aposta.situacao)
    val situacao = visual.texto

    // Outside the favourites filter a starred ticket gets a highlighted border; inside it every
    // card is a favourite, so none is.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .clickable { onApostaClick() },
        shape = BichoManiaShapes.card,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoCard),
        border = BorderStroke(
            1.dp,
            if (isFavorito && !isFavoritosFilter) BichoManiaColors.aviso else BichoManiaColors.borda
        )
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            // Top alignment keeps the star level with the first line of text when the column
            // beside it grows to three or four lines.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) gives the text column all the width the star button leaves free, so a
                // long draw name wraps instead of pushing the star off the card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Poule ${aposta.poule}",
                        color = BichoManiaColors.verdePrincipal,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        text = aposta.nomeExtracao,
                        color = BichoManiaColors.textoPrincipal,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Prefers the draw's full date and time and falls back to its date when
                    // dataHoraExtracao is null. Either value goes through formatarDataHoraDetalhe.
                    Text(
                        text = "Extração: ${formatarDataHoraDetalhe(aposta.dataHoraExtracao ?: aposta.dataExtracao)}",
                        color = BichoManiaColors.textoSecundario,
                        fontSize = 12.sp
                    )
                    // The "Feita em" line is drawn only when the ticket carries a creation time.
                    // Otherwise the column is one line shorter.
                    aposta.dataAposta?.let { dataAposta ->
                        Text(
                            text = "Feita em ${formatarDataHoraDetalhe(dataAposta)}",
                            color = BichoManiaColors.textoSecundario,
                            fontSize = 12.sp
                        )
                    }
                }

                // The button only reports the press. The caller flips the favourite and passes the
                // new isFavorito back, and that value chooses which icon is drawn below.
                IconButton(onClick = onAlternarFavorito) {
                    if (isFavorito) {
                        apostasSingletons.iconeFavorita()
                    } else {
                        // Unmarked state: a grey outline star, 16dp in size with 5dp of padding.
                        // Its description is what accessibility services read for the button.
                        Icon(
                            imageVector = Icons.Default.StarBorder,
                            contentDescription = "Marcar como favorita",
                            tint = BichoManiaColors.textoSecundario,
                            modifier = Modifier
                                .padding(5.dp)
                                .size(16.dp)
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Status chip. Its background, icon tint and text colour all come from the same
                // VisualSituacao, so supporting a new situation only needs a new branch in
                // obterVisualSituacao.
                Surface(
                    shape = BichoManiaShapes.pequeno,
                    color = visual.fundo
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // No content description is set, because the label right next to the icon
                        // already names the situation.
                        Icon(
                            imageVector = visual.icone,
                            contentDescription = null,
                            tint = visual.cor,
                            modifier = Modifier.size(14.dp)
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = situacao,
                            color = visual.cor,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                    }
                }

                // The weighted spacer pushes the amount to the right edge, however wide the chip
                // turns out to be.
                Spacer(modifier = Modifier.weight(1f))

                Text(
                    text = formatarMoedaDetalhe(aposta.valor),
                    color = BichoManiaColors.verdeSecundario,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            // Compares against the normalised label, so these strings must match the when branches
            // exactly, accents included. Example: the server sends "paga ", texto becomes "PAGA",
            // and the notice box is shown. A PREMIADA, CANCELADA or EM ANDAMENTO ticket gets no
            // notice and no extra spacing.
            if (situacao == "AGUARDANDO APURAÇÃO" || situacao == "PAGA" || situacao == "AGUARDANDO RESULTADO") {
                Spacer(modifier = Modifier.height(8.dp))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = BichoManiaShapes.pequeno,
                    color = BichoManiaColors.verdeMuitoClaro
                ) {
                    // AGUARDANDO APURAÇÃO has its own notice. PAGA and AGUARDANDO RESULTADO share
                    // the other one, inside the same light-green box.
                    if (situacao == "AGUARDANDO APURAÇÃO") {
                        apostasSingletons.avisoAguardandoApuracao()
                    } else {
                        apostasSingletons.avisoPagamentoConfirmado()
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // REPETIR is offered on every card, whatever its situation. onRepetirAposta takes
                // no arguments, so the caller has to capture which ticket it belongs to.
                OutlinedButton(
                    onClick = onRepetirAposta,
                    shape = BichoManiaShapes.medio,
                    border = BorderStroke(1.dp, BichoManiaColors.verdeSecundario),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = BichoManiaColors.verdeSecundario),
                    content = apostasSingletons.conteudoBotaoRepetir
                )
            }
        }
    }
}
