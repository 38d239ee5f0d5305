package br.com.syvitra

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors

// Content of the payment summary card: an icon, the poule and the amount.
@Composable
private fun ColumnScope.cardResumoPagamento(
    cor: Color,
    tela: ResultadoPagamentoTela
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(42.dp)
                .background(BichoManiaColors.verdeMuitoClaro, CircleShape),
            Alignment.Center
        ) {
            // A null content description marks the icon as decorative, so screen readers skip it.
            Icon(Icons.Default.Payments, null, tint = cor)
        }
        Spacer(Modifier.size(10.dp))
        // weight(1f) makes this column take all width left over in the row, which pushes the
        // amount column to the right edge. Without it, Arrangement.Start would place the amount
        // right after the poule text.
        Column(Modifier.weight(1f)) {
            Text(
                "POULE ${tela.poule}",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text("Pagamento PIX", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        // End alignment right-aligns both the label and the amount.
        Column(horizontalAlignment = Alignment.End) {
            Text("VALOR", fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // Uses the same color as the icon tint.
            Text(
                formatarMoedaPagamento(tela.valor),
                color = cor,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
