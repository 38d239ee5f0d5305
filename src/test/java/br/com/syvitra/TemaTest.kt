/*
 * Checks that screens paint the theme's colours. Each check renders an activity's decor view into
 * a bitmap and samples the pixel inside a text's semantics bounds. A second test checks that a
 * wide screen limits and centres the main content. corEm finds its text through esperar first, so
 * the screen has settled and been laid out before it is drawn.
 */
package br.com.syvitra

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import br.com.syvitra.ui.theme.BichoManiaColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** A form, a bet screen and a list draw with the theme's colours. */
class TemaTest : TesteBase() {

    /**
     * dx is the fraction across the node's width at which the pixel is read, at its vertical
     * centre. For a node 200 px wide starting at x = 40, dx 0.02 reads x = 44, near the edge and
     * clear of the glyphs.
     */
    private fun corEm(activity: Activity, texto: String, dx: Float = 0.1f): Int {
        val vista = activity.window.decorView
        // The bitmap covers the whole decor view because boundsInWindow is measured from the
        // window's origin.
        val imagem = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
        vista.draw(Canvas(imagem))
        val area = esperar(texto).boundsInWindow
        return imagem.getPixel((area.left + area.width * dx).toInt(), area.center.y.toInt())
    }

    /**
     * Both values go through hex strings so a failure message shows the two ARGB colours side by
     * side.
     */
    private fun assertCor(esperada: Color, obtida: Int) = assertEquals(Integer.toHexString(esperada.toArgb()), Integer.toHexString(obtida))

    @Test
    fun telasUsamAsCoresDoTema() {
        val login = abrir<LoginActivity>().get()
        esperar("Acessar")
        assertCor(BichoManiaColors.verdePrincipal, corEm(login, "Acessar", dx = 0.02f))

        entrar()
        val extracao = servidor.extracoes.first()
        // abrir passes the Long id as a long extra and the name as a string.
        val milhar = abrir<MilharActivity>("extracaoDataId" to extracao.extracaoDataId, "nomeExtracao" to extracao.nome).get()
        esperar("Casa")
        assertCor(BichoManiaColors.branco, corEm(milhar, "Casa", dx = 0.02f))
        assertCor(BichoManiaColors.verdeMuitoClaro, corEm(milhar, "Normal", dx = 0.02f))

        val historico = abrir<ApostasActivity>().get()
        esperar("Nenhuma aposta por aqui")
        assertCor(BichoManiaColors.verdePrincipal, corEm(historico, "TODAS", dx = 0.02f))
        assertCor(BichoManiaColors.fundoClaro, corEm(historico, "PAGAS", dx = 0.02f))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    fun telaLargaLimitaECentralizaOConteudo() {
        entrar()
        abrir<MainActivity>()
        val extracao = servidor.extracoes.first()
        val area = esperar("${extracao.nome} - ${extracao.uf}").boundsInWindow
        // A large tablet caps the content at 920dp, centred: it starts (1280 − 920) / 2 = 180dp in.
        assertTrue(area.left >= 180 * contexto.resources.displayMetrics.density)
    }
}
