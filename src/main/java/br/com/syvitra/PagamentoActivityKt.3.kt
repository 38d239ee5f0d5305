package br.com.syvitra

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaTheme
import java.util.Locale

@Composable
fun CardMensagemPagamento(
    titulo: String,
    mensagem: String,
    cor: Color
) {
    Card {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The error icon is always shown, whatever cor is. A null contentDescription leaves
            // the two texts as the only spoken content.
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                modifier = Modifier.size(36.dp),
                tint = cor
            )

            Text(
                text = titulo,
                color = cor,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )

            Text(
                text = mensagem,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        }
    }
}

// ============================================================
// 🧠 AÇÕES PIX
// ============================================================

fun converterBase64ParaBitmapPagamento(base64: String): Bitmap? {
    return try {
        if (base64.isBlank()) return null

        // Drops a "data:image/...;base64," prefix if present
        val base64Limpo = if (base64.contains(",")) {
            base64.substringAfter(",")
        } else {
            base64
        }

        val bytes = Base64.decode(base64Limpo, Base64.DEFAULT)

        BitmapFactory.decodeByteArray(
            bytes,
            0,
            bytes.size
        )
    } catch (_: Exception) {
        // Invalid Base64 lands here. Bytes that aren't a decodable image make decodeByteArray
        // return null, so callers see null for blank, malformed or non-image input.
        null
    }
}

fun copiarPixPagamento(
    context: Context,
    pix: String
) {
    // A blank code leaves the clipboard untouched and only shows a toast.
    if (pix.isBlank()) {
        Toast.makeText(
            context,
            "Código PIX indisponível.",
            Toast.LENGTH_SHORT
        ).show()

        return
    }

    val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // The label "PIX BichoMania" is only the clip's description. The pasted text is pix.
    clipboard.setPrimaryClip(
        ClipData.newPlainText(
            "PIX BichoMania",
            pix
        )
    )

    Toast.makeText(
        context,
        "PIX copiado com sucesso.",
        Toast.LENGTH_SHORT
    ).show()
}

// ============================================================
// 🔧 UTILITÁRIOS
// ============================================================

fun descricaoStatusPagamento(status: Int): String {
    // Any code other than 1, 2 or 3, including 0 and negatives, is shown as "Pendente".
    return when (status) {
        1 -> "Pago"
        2 -> "Cancelado"
        3 -> "Expirado"
        else -> "Pendente"
    }
}

fun formatarMoedaPagamento(valor: Double): String {
    // The pt-BR locale makes the decimal separator a comma. Without a grouping flag, no thousands
    // separator is added, so 1234.5 becomes "1234,50" and -5.0 becomes "-5,00".
    val formatado = String.format(
        Locale.forLanguageTag("pt-BR"),
        "%.2f",
        valor
    )

    // For example, 1234.5 yields "R$ 1234,50".
    return "R$ $formatado"
}

// ============================================================
// 👀 PREVIEW
// ============================================================

@Preview(showBackground = true)
@Composable
fun PagamentoScreenPreview() {
    BichoManiaTheme {
        PagamentoScreen(
            "000000",
            0L,
            {},
            {},
            {},
            {}
        )
    }
}
