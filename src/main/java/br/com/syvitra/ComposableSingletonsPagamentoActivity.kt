/*
 * Holds composable content for the payment screen: the copy-Pix button content, the back-to-start
 * button label, and a preview that renders PagamentoScreen for bet 15. The preview's creation and
 * status callbacks are suspend lambdas returning fixed pending results, so the screen can be shown
 * without any payment service.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each val here is created once with the object and then reused.
 */
internal object ComposableSingletonsPagamentoActivity {
  /**
   * Icon with a null contentDescription, an 8 dp gap, then 14 sp extra-bold text that alone names
   * the action.
   */
  internal val conteudoBotaoCopiarPix: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.ContentCopy, contentDescription = null)
    Spacer(modifier = Modifier.size(8.dp))
    Text(text = "COPIAR PIX", fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
  }

  /**
   * Text only, no icon, in bold.
   */
  internal val textoBotaoVoltarInicio: @Composable RowScope.() -> Unit = {
    Text(text = "VOLTAR AO INÍCIO", fontWeight = FontWeight.Bold)
  }

  // Sample data shown by PagamentoScreen
  internal val previewPagamento: @Composable () -> Unit = {
    PagamentoScreen(
     nomeUsuario = "Joana",
     apostaId = 15L,
     onVoltar = {},
     onCriarPagamento = suspend  {
            // Both callbacks are suspend lambdas that return a fixed result at once. This one also
            // fills pixCopiaCola and qrCodeBase64; the status refresh below leaves them out,
            // so their declared defaults apply.
            ResultadoPagamentoTela(
                sucesso = true,
                pagamentoId = 5L,
                apostaId = 15L,
                poule = "0015",
                valor = 75.0,
                status = 0,
                statusDescricao = "Pendente",
                agoraTimestamp = 1000000L,
                prazoPagamentoTimestamp = 2200000L,
                pixCopiaCola = "00020101021226820014br.gov.bcb.pix2560pix-h.asaas.com/qr/cobv/exemplo",
                qrCodeBase64 = ""
    )
    },
     onConsultarStatus = suspend  {
            // Returns the same payment 5, bet 15, poule "0015" (15 padded to four digits) and
            // value 75.0 as the creation result, still status 0 "Pendente". The deadline stays
            // 1,200,000 after agoraTimestamp (2,200,000 − 1,000,000), so a status refresh in the
            // preview shows no change.
            ResultadoPagamentoTela(
                sucesso = true,
                pagamentoId = 5L,
                apostaId = 15L,
                poule = "0015",
                valor = 75.0,
                status = 0,
                statusDescricao = "Pendente",
                agoraTimestamp = 1000000L,
                prazoPagamentoTimestamp = 2200000L
    )
    },
     onFinalizarFluxo = {}
    )
 }
}
