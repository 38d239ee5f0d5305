package br.com.syvitra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes

// Card body shown when the PIX payment expired: offers to generate a new PIX or dismiss.
@Composable
private fun ColumnScope.cardPagamentoExpiradoContent(
    textColor: Color,
    loadingRegerar: Boolean,
    btnBg: Color,
    onClickRegerar: () -> Unit,
    onDismiss: () -> Unit
) {
    Column(Modifier.fillMaxWidth().padding(18.dp),verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(imageVector=Icons.Default.Error,contentDescription=null,modifier=Modifier.size(42.dp),tint=textColor)
        Spacer(Modifier.height(7.dp))
        Text("Pagamento expirado",color=textColor,fontSize=17.sp,fontWeight=FontWeight.ExtraBold)
        Text("O prazo de pagamento terminou. Você pode gerar outro PIX se a extração ainda estiver aberta.",fontSize=12.sp,fontWeight=FontWeight.SemiBold,textAlign=TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        // Disabled while loadingRegerar is true, so repeated taps cannot start a second
        // regeneration before the first one finishes.
        Button(onClick=onClickRegerar,enabled=!loadingRegerar,modifier=Modifier.fillMaxWidth().height(50.dp),shape=BichoManiaShapes.medio,colors=ButtonDefaults.buttonColors(btnBg)){
            // Positional arguments are modifier, color and stroke width: a 20 dp white spinner
            // with a 2 dp stroke replaces the icon and label.
            if(loadingRegerar){CircularProgressIndicator(Modifier.size(20.dp),BichoManiaColors.branco,2.dp);Spacer(Modifier.size(8.dp));Text("GERANDO...")}
            else {Icon(Icons.Default.Refresh,null);Spacer(Modifier.size(8.dp));Text("GERAR NOVO PIX",fontSize=14.sp,fontWeight=FontWeight.ExtraBold)}
        }
        Spacer(Modifier.height(8.dp))
        // Has no loading check, so the bet can still be dismissed while a new PIX is being
        // generated.
        OutlinedButton(onClick=onDismiss,modifier=Modifier.fillMaxWidth().height(48.dp)){Text("LIMPAR APOSTA GERADA",fontWeight=FontWeight.ExtraBold)}
    }
}

/**
 * Notice for an invalidated bet, identified by its poule.
 */
@Composable
fun CardApostaInvalidada(poule: String) {
    val erro = BichoManiaColors.erro
    // The card background is the error colour at 10% opacity, keeping the error-coloured icon and
    // title readable on it.
    Card(Modifier.fillMaxWidth(), shape=BichoManiaShapes.grande, colors=CardDefaults.cardColors(erro.copy(alpha=0.10f))) {
        Row(Modifier.padding(14.dp), verticalAlignment=Alignment.CenterVertically) {
            Icon(Icons.Default.Cancel, null, Modifier.size(34.dp), tint=erro)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text the rest of the row's width, so a long poule wraps instead
            // of squeezing the icon.
            Column(Modifier.weight(1f)) {
                Text("A aposta $poule ficou inválida", fontWeight=FontWeight.ExtraBold, color=erro)
                Text("O valor será estornado automaticamente quando a transação for atualizada.", fontSize=12.sp, fontWeight=FontWeight.SemiBold)
            }
        }
    }
}
