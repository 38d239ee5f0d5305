package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.ui.theme.BichoManiaTheme

/**
 * Lists the inbox notifications and lets the user mark them read or clear them.
 */
class NotificacoesActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        setContent {
            BichoManiaTheme {
                // Incremented after each change to the inbox so the list is reloaded
                var refreshTick by remember { mutableIntStateOf(0) }
                // Keyed on refreshTick so the inbox is read again only after a change; other
                // recompositions reuse the cached list.
                val notificacoes = remember(refreshTick) { NotificacaoInboxManager.listar(this) }
                // Not remembered, so the name is read again on every recomposition.
                val nome = SessionManager(this).getNome()

                NotificacoesScreen(
                    nomeUsuario = nome,
                    notificacoes = notificacoes,
                    onVoltar = { finish() },
                    onAbrir = { item ->
                        NotificacaoInboxManager.marcarComoLida(this, item.id)
                        refreshTick += 1
                        if (item.apostaId > 0L) {
                            // Reached only when apostaId is above zero; other items are just
                            // marked as read and the screen stays open.
                            val intent = Intent(this, ApostaDetalheActivity::class.java).apply {
                                putExtra("apostaId", item.apostaId)
                            }
                            startActivity(intent)
                        }
                    },
                    onMarcarTodas = {
                        NotificacaoInboxManager.marcarTodasComoLidas(this)
                        refreshTick += 1
                    },
                    onLimpar = {
                        NotificacaoInboxManager.limpar(this)
                        refreshTick += 1
                    }
                )
            }
        }
    }
}
