/*
 * Holds the text and icon content used by the bet-detail screen's e-mail dialog and action
 * buttons, plus a preview of that screen. Each piece is a composable lambda stored in a top-level
 * value, so it is created once and the same instance is passed as slot content on every call. The
 * internal values hold the content. The public get-only properties at the end hand those same
 * instances to code outside the module. The values with a RowScope receiver fit button content
 * slots, and the others fit plain slots such as a dialog title or a field label.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem

/**
 * Has no receiver, unlike the button contents below, so it fits a plain () -> Unit slot such as a
 * dialog title.
 */
internal val tituloDialogoEmail: @Composable () -> Unit = {
    Text(
        text = "Enviar comprovante",
        fontWeight = FontWeight.ExtraBold
    )
}

internal val rotuloCampoEmail: @Composable () -> Unit = {
    Text(text = "E-mail")
}

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, which lay out their
 * children in a row. The PNG and PDF labels share 12.sp ExtraBold text, so the two format choices
 * look alike.
 */
internal val conteudoBotaoPng: @Composable RowScope.() -> Unit = {
    Text(
        text = "IMAGEM PNG",
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

internal val conteudoBotaoPdf: @Composable RowScope.() -> Unit = {
    Text(
        text = "PDF",
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

/**
 * The icon and text sit side by side in the button's row, with a 7.dp spacer after the 19.dp icon.
 * The icon's contentDescription is null, so accessibility services read only the text label.
 */
internal val conteudoBotaoEnviarEmail: @Composable RowScope.() -> Unit = {
    Icon(
        modifier = Modifier.size(19.dp),
        imageVector = Icons.Default.Email,
        contentDescription = null
    )
    Spacer(modifier = Modifier.size(7.dp))
    Text(
        text = "ENVIAR POR E-MAIL",
        fontSize = 12.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

/**
 * Uses the default font weight, while the send label below is ExtraBold, so the two dialog actions
 * differ in emphasis.
 */
internal val textoBotaoCancelarEmail: @Composable RowScope.() -> Unit = {
    Text(text = "CANCELAR")
}

internal val textoBotaoEnviarEmail: @Composable RowScope.() -> Unit = {
    Text(
        text = "ENVIAR",
        fontWeight = FontWeight.ExtraBold
    )
}

// Preview of the detail screen with fixed sample data and no-op callbacks
internal val previewApostaDetalhe: @Composable () -> Unit = {
    ApostaDetalheScreen(
        23L,
        "Fulano",
        { },
        {
            // In the sample items, the first two carry true, a count (1 and 2) and a list of that
            // many numbers, with amounts of 4000.0 and 8000.0. The third carries false, 0, an
            // empty list and 0.0, so the screen shows items in both states.
            ResultadoDetalheAposta(
                sucesso = true,
                aposta = ApostaDetalheCabecalho(
                    23L, "0023", 29L, "BBCB00D451E3B2A8C5D7775C1DA3AFB7", 2L,
                    "LOTECE 14:00 - CE", "Loteria dos Sonhos Tarde", "2099-12-31", "2099-12-31 14:00:00",
                    "2099-12-31 13:50:00", 1, 1, "2099-12-31 12:00:00", 14.0, 1, "Encerrada", 14, 1, "Pago",
                    99L, "PIX", "2099-12-31 12:05:00", true, 14, 23710.0, "Premiada",
                    "2099-12-31 14:10:00", "PREMIADA"
                ),
                itens = listOf(
                    ApostaDetalheItem(
                        1L, 1, "Milhar", "M", "2194", null, null, "2194", null,
                        1, 10, 1.0, 1.0, false, "2099-12-31 12:00:00", true,
                        true, 1, listOf(1), 4000.0, "2099-12-31 14:10:00"
                    ),
                    ApostaDetalheItem(
                        2L, 2, "Milhar Invertida", "MI", "2194", null, null, "2194", null,
                        1, 10, 1.0, 1.0, false, "2099-12-31 12:01:00", true,
                        true, 2, listOf(1, 2), 8000.0, "2099-12-31 14:10:00"
                    ),
                    ApostaDetalheItem(
                        3L, 7, "Dezena", "D", "99", null, null, "99", null,
                        1, 10, 1.0, 1.0, false, "2099-12-31 12:02:00", true,
                        false, 0, emptyList(), 0.0, "2099-12-31 14:10:00"
                    )
                )
            )
        },
        { _, _, _ -> },
        { },
        { },
        { _, _, _ -> }
    )
}

/**
 * Unlike the e-mail button, the icon keeps its default size, and the spacer is 8.dp with 14.sp
 * text.
 */
internal val conteudoBotaoRepetirPoule: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Default.Replay,
        contentDescription = null
    )
    Spacer(Modifier.size(8.dp))
    Text(
        text = "REPETIR POULE",
        fontSize = 14.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

internal val textoBotaoValidarPoule: @Composable RowScope.() -> Unit = {
    Text(
        text = "VALIDAR POULE",
        fontSize = 13.sp,
        fontWeight = FontWeight.ExtraBold
    )
}

/**
 * Each getter returns the stored internal instance rather than building a new lambda, so outside
 * callers receive the same reference on every read.
 */
val getTituloDialogoEmail: @Composable (() -> Unit) get() = tituloDialogoEmail

val getRotuloCampoEmail: @Composable (() -> Unit) get() = rotuloCampoEmail

val getConteudoBotaoPng: @Composable (RowScope.() -> Unit) get() = conteudoBotaoPng

val getConteudoBotaoPdf: @Composable (RowScope.() -> Unit) get() = conteudoBotaoPdf

val getConteudoBotaoEnviarEmail: @Composable (RowScope.() -> Unit) get() = conteudoBotaoEnviarEmail

val getTextoBotaoCancelarEmail: @Composable (RowScope.() -> Unit) get() = textoBotaoCancelarEmail

val getTextoBotaoEnviarEmail: @Composable (RowScope.() -> Unit) get() = textoBotaoEnviarEmail

val getPreviewApostaDetalhe: @Composable (() -> Unit) get() = previewApostaDetalhe

val getConteudoBotaoRepetirPoule: @Composable (RowScope.() -> Unit) get() = conteudoBotaoRepetirPoule

val getTextoBotaoValidarPoule: @Composable (RowScope.() -> Unit) get() = textoBotaoValidarPoule
