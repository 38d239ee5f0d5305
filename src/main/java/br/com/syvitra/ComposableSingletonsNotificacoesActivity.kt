/*
 * Holds composable content for the notifications screen: labels for the clear and mark-all
 * buttons, a trailing spacer for a lazy list, and a preview that renders NotificacoesScreen with
 * sample items. Each lambda is a val of a singleton object, so it is built once and the same
 * instance is handed out on every use. The RowScope receivers mean the button contents must be
 * invoked inside a row-like content slot.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import br.com.syvitra.notificacoes.NotificacaoAppItem

/**
 * The preview's sample times are taken from System.currentTimeMillis() when it composes: now, now
 * minus 3,600,000 ms (one hour) and now minus 86,400,000 ms (one day).
 */
internal object ComposableSingletonsNotificacoesActivity {
  /**
   * The icon has a null contentDescription, so only the "Limpar" text names the action for
   * accessibility; the icon is 17 dp, then a 4 dp gap.
   */
  internal val conteudoBotaoLimpar: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.DeleteSweep, contentDescription = null, modifier = Modifier.size(17.dp))
    Spacer(modifier = Modifier.size(4.dp))
    Text("Limpar")
  }

  // Sample data shown by NotificacoesScreen
  internal val previewNotificacoes: @Composable () -> Unit = {
    val itens = listOf(
            NotificacaoAppItem(
                id = 1L,
                apostaId = 4L,
                titulo = "Poule apurada",
                mensagem = "A Poule 0004 foi apurada e está PREMIADA.",
                tipo = "POULE_APURADA_PREMIADA",
                dataHora = System.currentTimeMillis(),
                lida = false
    ),
            NotificacaoAppItem(
                id = 2L,
                apostaId = 23L,
                titulo = "Resultado disponível",
                mensagem = "A Poule 0023 já possui resultado da extração LOTERIA 14:00 - CE e está aguardando apuração.",
                tipo = "RESULTADO_DISPONIVEL",
                dataHora = System.currentTimeMillis() - 3600000L,
                lida = false
    ),
            NotificacaoAppItem(
                id = 3L,
                apostaId = 18L,
                titulo = "Poule apurada",
                mensagem = "A Poule 0018 foi apurada e não foi premiada.",
                tipo = "POULE_APURADA_NAO_PREMIADA",
                dataHora = System.currentTimeMillis() - (24 * 60 * 60 * 1000L),
                lida = true
    ),
    )

    NotificacoesScreen(
     nomeUsuario = "Joana",
     notificacoes = itens,
     onVoltar = {},
     onAbrir = {},
     onMarcarTodas = {},
     onLimpar = {}
    )
 }

  /**
   * Uses the same 17 dp icon and 4 dp gap as the clear button, so both buttons line up alike.
   */
  internal val conteudoBotaoMarcarTodas: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Filled.Check, contentDescription = null, modifier = Modifier.size(17.dp))
    Spacer(modifier = Modifier.size(4.dp))
    Text("Marcar todas")
  }

  /**
   * With a LazyItemScope receiver it fits an item slot of a lazy list, where it adds 18 dp of
   * empty height.
   */
  internal val espacoFinalLista: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(height = 18.dp))
  }
}
