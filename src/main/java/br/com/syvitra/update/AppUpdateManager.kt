/*
 * Decides whether a newer build is published, downloads its APK and hands it to the installer, and
 * renders the Compose dialog that offers it. verificarAtualizacao compares the server's
 * versionCode with the installed one and returns a ResultadoAtualizacao, which
 * DialogAtualizacaoApp draws. baixarEInstalar fetches the file on the IO dispatcher, then calls
 * instalar on the main thread. When the install permission is missing, the file waits in
 * apkPendente until retomarInstalacaoSeNecessario is called. destruir cancels any download still
 * running, and the two previews show the optional and mandatory forms of the dialog.
 */
package br.com.syvitra.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import br.com.syvitra.api.AppVersaoResponse
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import kotlin.coroutines.cancellation.CancellationException

/**
 * Checks the published version, downloads the APK into cacheDir/atualizacoes/ and hands it to the
 * package installer through the FileProvider.
 */
class AppUpdateManager(private val context: Context) {

    /**
     * Result of verificarAtualizacao. versao is null whenever the check failed, and obrigatoria is
     * only true when disponivel is also true.
     */
    data class ResultadoAtualizacao(
        val disponivel: Boolean,
        val obrigatoria: Boolean,
        val versao: AppVersaoResponse?
    )

    /**
     * Main is used so the Toast and startActivity calls after a download run on the UI thread.
     * SupervisorJob stops one failed launch from cancelling the others. The scope lives until
     * destruir.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // APK already downloaded, waiting for the "install unknown apps" permission.
    private var apkPendente: File? = null

    /**
     * Any failure (network, HTTP error, missing body) is reported as no update available.
     */
    suspend fun verificarAtualizacao(): ResultadoAtualizacao {
        return try {
            val response = RetrofitClient.api.consultarVersaoApp()
            val versao = response.body()

            // A body whose sucesso is false is treated the same as an HTTP error or a missing
            // body.
            if (!response.isSuccessful || versao == null || !versao.sucesso) {
                return ResultadoAtualizacao(disponivel = false, obrigatoria = false, versao = null)
            }

            val versaoInstalada = obterVersionCodeInstalado()
            // Example: with 57 installed, a server value of 58 gives disponivel true. With 58 or
            // higher installed it gives false, so an equal or older published build is never
            // offered.
            val disponivel = versao.versionCode > versaoInstalada

            // Example: with 40 installed, versaoMinima 50 and obrigatoria false, the update is
            // mandatory because 40 < 50. With 55 installed and the same values it is optional.
            ResultadoAtualizacao(
                disponivel = disponivel,
                // Below versaoMinima the installed version is no longer accepted.
                obrigatoria = disponivel && (versao.obrigatoria || versaoInstalada < versao.versaoMinima),
                versao = versao
            )
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine is not swallowed by the generic
            // catch and turned into a no-update result.
            throw e
        } catch (e: Exception) {
            ResultadoAtualizacao(disponivel = false, obrigatoria = false, versao = null)
        }
    }

    /**
     * Returns at once while the download runs in scope. Every call writes to the same
     * atualizacao.apk, overwriting any earlier file.
     */
    fun baixarEInstalar(url: String) {
        scope.launch {
            val arquivo = try {
                withContext(Dispatchers.IO) {
                    // The mkdirs result is ignored. If the folder cannot be created, outputStream
                    // throws and the generic catch shows the Toast.
                    val pasta = File(context.cacheDir, "atualizacoes").apply { mkdirs() }
                    val destino = File(pasta, "atualizacao.apk")

                    // use closes the response, and with it the body stream, even when the copy
                    // throws.
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        val corpo = response.body
                        // A non-2xx status is turned into an exception so it takes the same Toast
                        // path as network errors.
                        if (!response.isSuccessful || corpo == null) {
                            throw IllegalStateException("HTTP ${response.code}")
                        }
                        destino.outputStream().use { saida -> corpo.byteStream().copyTo(saida) }
                    }

                    destino
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Runs on Main, because withContext has already returned to the scope's
                // dispatcher.
                Toast.makeText(
                    context,
                    "Não foi possível baixar a atualização.",
                    Toast.LENGTH_LONG
                ).show()
                // Leaves the coroutine without installing, since arquivo is never assigned when
                // the download fails.
                return@launch
            }

            instalar(arquivo)
        }
    }

    /**
     * Called from onResume: after the user comes back from the "install unknown apps" setting, the
     * APK downloaded before is handed to the installer.
     */
    fun retomarInstalacaoSeNecessario() {
        // With nothing pending, no earlier install was blocked, so calls from onResume do nothing.
        val arquivo = apkPendente ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()
        ) {
            // The user came back without granting the permission. The file stays pending and is
            // retried on the next call.
            return
        }

        instalar(arquivo)
    }

    fun destruir() {
        // Cancels a download in progress. Its CancellationException is rethrown rather than shown
        // as a Toast. The scope is not recreated afterwards.
        scope.cancel()
    }

    private fun instalar(arquivo: File) {
        // Without the permission, the settings screen is opened and the file is kept for
        // retomarInstalacaoSeNecessario.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !context.packageManager.canRequestPackageInstalls()
        ) {
            apkPendente = arquivo

            // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity.
            context.startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context.packageName}")
                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            return
        }

        // Cleared before the installer is launched, so a later retomarInstalacaoSeNecessario does
        // not hand over the same file a second time.
        apkPendente = null

        // The authority must match a FileProvider declared in the manifest with a path covering
        // cacheDir/atualizacoes; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            arquivo
        )

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI, which it could not read
            // otherwise.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    /**
     * Picks the non-deprecated API for each level: PackageInfoFlags from API 33 and
     * longVersionCode from API 28. longVersionCode also carries the major version bits.
     */
    private fun obterVersionCodeInstalado(): Long {
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }
}

/**
 * Every mandatory/optional choice here reads atualizacao.obrigatoria. versao.obrigatoria is
 * never consulted, so the two flags can disagree without affecting the dialog.
 */
@Composable
fun DialogAtualizacaoApp(
    atualizacao: AppUpdateManager.ResultadoAtualizacao,
    onAtualizar: () -> Unit,
    onDepois: () -> Unit
) {
    // Draws nothing when there is no update or the check failed, so callers may pass any result.
    if (!atualizacao.disponivel) return
    val versao = atualizacao.versao ?: return

    // For a mandatory update, back and outside taps do nothing, leaving the confirm button as the
    // only way out.
    AlertDialog(
        onDismissRequest = {
            if (!atualizacao.obrigatoria) onDepois()
        },

        confirmButton = {
            Button(onClick = onAtualizar) {
                Text(
                    text = if (atualizacao.obrigatoria) {
                        "ATUALIZAR AGORA"
                    } else {
                        "ATUALIZAR"
                    },
                    fontWeight = FontWeight.ExtraBold
                )
            }
        },

        dismissButton = {
            if (!atualizacao.obrigatoria) {
                TextButton(onClick = onDepois) {
                    Text("DEPOIS")
                }
            }
        },

        title = {
            Text(
                text = if (atualizacao.obrigatoria) {
                    "Atualização necessária"
                } else {
                    "Nova versão disponível"
                },
                fontWeight = FontWeight.ExtraBold
            )
        },

        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(5.dp)
            ) {
                Text(
                    text = "Versão ${versao.versionName}",
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleMedium
                )

                if (atualizacao.obrigatoria) {
                    Spacer(modifier = Modifier.height(5.dp))

                    Text(
                        text = "Esta atualização é necessária para continuar utilizando o BichoMania."
                    )
                }

                // The section is hidden when the list is empty, and each entry becomes its own
                // bullet line.
                if (versao.novidades.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(10.dp))

                    Text(
                        text = "Novidades",
                        fontWeight = FontWeight.ExtraBold
                    )

                    versao.novidades.forEach { novidade ->
                        Text(
                            text = "• $novidade",
                            modifier = Modifier.padding(vertical = 1.dp)
                        )
                    }
                }
            }
        }
    )
}

/**
 * Optional case with versaoMinima 1, showing the DEPOIS button and allowing dismiss.
 */
@Preview(showBackground = true)
@Composable
fun DialogAtualizacaoOpcionalPreview() {
    BichoManiaTheme {
        DialogAtualizacaoApp(
            atualizacao = AppUpdateManager.ResultadoAtualizacao(
                disponivel = true,
                obrigatoria = false,
                versao = AppVersaoResponse(
                    sucesso = true,
                    versionCode = 58,
                    versionName = "7.6",
                    url = "https://downloads.example/app.apk",
                    novidades = listOf(
                        "Corrigimos falhas",
                        "Melhoramos desempenho"
                    ),
                    versaoMinima = 1,
                    obrigatoria = false
                )
            ),
            onAtualizar = {},
            onDepois = {}
        )
    }
}

/**
 * Mandatory case: no DEPOIS button, extra warning text, and a dialog that ignores dismiss
 * requests.
 */
@Preview(showBackground = true)
@Composable
fun DialogAtualizacaoObrigatoriaPreview() {
    BichoManiaTheme {
        DialogAtualizacaoApp(
            atualizacao = AppUpdateManager.ResultadoAtualizacao(
                disponivel = true,
                obrigatoria = true,
                versao = AppVersaoResponse(
                    sucesso = true,
                    versionCode = 58,
                    versionName = "7.6",
                    url = "https://downloads.example/app.apk",
                    novidades = listOf(
                        "Versão anterior não suportada"
                    ),
                    versaoMinima = 58,
                    obrigatoria = true
                )
            ),
            onAtualizar = {},
            onDepois = {}
        )
    }
}
