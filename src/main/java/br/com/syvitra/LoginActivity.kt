/*
 * Drives the sign-in flow, first checking for an app update and only then either skipping ahead
 * for a stored session or leaving the user on the login form. `LoginActivity` owns the update
 * manager and the session store. It passes `realizarLogin` down to the `LoginScreen` composable as
 * a suspend callback that returns null on success or a message to display on failure.
 * `LoginScreen` holds the form state, checks the fields and picks a phone or tablet layout. Both
 * layouts render the same stateless `LoginFormulario`, whose button stays disabled while the
 * version check or a login request is running.
 */
package br.com.syvitra

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import br.com.syvitra.api.LoginRequest
import br.com.syvitra.api.LoginResponse
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.update.AppUpdateManager
import br.com.syvitra.update.DialogAtualizacaoApp
import com.google.gson.Gson
import java.net.ConnectException
import java.net.SocketTimeoutException
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.alturaBotao
import br.com.syvitra.ui.theme.alturaCampo
import br.com.syvitra.ui.theme.obterTipoTela
import br.com.syvitra.ui.theme.paddingCard
import kotlinx.coroutines.launch

/**
 * Entry activity that ties the update check, the stored session and the login request together and
 * forwards to `MainActivity` once a session exists.
 */
class LoginActivity : ComponentActivity() {

    /**
     * Assigned in `onCreate` before `setContent`, because the composition lambdas and
     * `realizarLogin` read it.
     */
    private lateinit var sessionManager: SessionManager
    /**
     * Also assigned in `onCreate`; `onResume` and `onDestroy` check `isInitialized` before
     * touching it.
     */
    private lateinit var appUpdateManager: AppUpdateManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        // Both managers are built before `setContent`, because `LaunchedEffect` and the dialog
        // callbacks use them as soon as composition starts.
        sessionManager = SessionManager(this)
        appUpdateManager = AppUpdateManager(this)

        // The version text is read once per activity creation and only displayed; it plays no part
        // in the update decision.
        val versaoAtual = obterVersaoAtual()

        setContent {
            BichoManiaTheme {
                // A null value means no dialog is shown; a result is stored here only when an
                // update is available.
                val resultadoAtualizacao = remember {
                    mutableStateOf<AppUpdateManager.ResultadoAtualizacao?>(null)
                }

                // Starts as true so the login button is disabled from the first frame until
                // `verificarAtualizacao` has answered.
                val verificandoAtualizacao = remember { mutableStateOf(true) }

                // Keyed on `Unit`, so the check runs once each time this composition is created,
                // which includes each time the activity is recreated.
                LaunchedEffect(Unit) {
                    val resultado = appUpdateManager.verificarAtualizacao()

                    // Cleared before branching, so the button is re-enabled even when the update
                    // dialog is about to open.
                    verificandoAtualizacao.value = false

                    // When an update exists, the automatic jump for a logged-in user is deferred;
                    // it happens only if the user picks "later" in the dialog.
                    if (resultado.disponivel) {
                        resultadoAtualizacao.value = resultado
                    } else {
                        // A stored session skips the form entirely; with no session the user stays
                        // on the login screen.
                        if (sessionManager.estaLogado()) {
                            abrirMainActivity()
                        }
                    }
                }

                // The form is composed even while the dialog is up, so the dialog draws over it
                // rather than replacing it.
                LoginScreen(
                    versaoAtual = versaoAtual,
                    verificandoVersao = verificandoAtualizacao.value,
                    onLogin = { email, senha ->
                        realizarLogin(email, senha)
                    }
                )

                // The dialog exists only while `resultadoAtualizacao` is non-null; setting it back
                // to null removes it on the next recomposition.
                resultadoAtualizacao.value?.let { resultado ->
                    val url = resultado.versao?.url.orEmpty()

                    // `onAtualizar` only starts the download and install and does not navigate, so
                    // the user stays here while it runs.
                    DialogAtualizacaoApp(
                        atualizacao = resultado,
                        onAtualizar = {
                            appUpdateManager.baixarEInstalar(url)
                        },
                        onDepois = {
                            resultadoAtualizacao.value = null

                            if (sessionManager.estaLogado()) {
                                abrirMainActivity()
                            }
                        }
                    )
                }
            }
        }
    }

    /**
     * Asks the update manager to continue a pending install when the user returns to this screen.
     */
    override fun onResume() {
        super.onResume()

        if (::appUpdateManager.isInitialized) {
            appUpdateManager.retomarInstalacaoSeNecessario()
        }
    }

    /**
     * Releases the update manager before `super.onDestroy()`, and only if `onCreate` got far
     * enough to create it.
     */
    override fun onDestroy() {
        if (::appUpdateManager.isInitialized) {
            appUpdateManager.destruir()
        }

        super.onDestroy()
    }

    /**
     * `NEW_TASK` combined with `CLEAR_TASK` empties the back stack, so pressing back in
     * `MainActivity` cannot return to this login screen.
     */
    private fun abrirMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Returns the installed `versionName`, or "1.0.0" when the name is null or the package lookup
     * throws.
     */
    private fun obterVersaoAtual(): String {
        return try {
            // API 33 and later use the `PackageInfoFlags` overload; older releases fall back to
            // the int-flags call, whose deprecation warning is suppressed.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }

            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }

    /**
     * Contract with `LoginScreen`: null means the session was saved and navigation has started,
     * and any other value is text to show. Exceptions are mapped to messages and are not rethrown,
     * so the caller never sees a failed call as an exception.
     */
    private suspend fun realizarLogin(email: String, senha: String): String? {
        return try {
            // The email is trimmed again here, although `LoginScreen` already trims it; the
            // password is sent exactly as typed.
            val response = RetrofitClient.api.login(
                LoginRequest(
                    email = email.trim(),
                    senha = senha
                )
            )

            // A 2xx status alone is not success. The body must exist, must have `sucesso` set and
            // must carry a non-blank token.
            if (response.isSuccessful) {
                val resposta = response.body()

                // Branch order matters. For example, a 200 with `sucesso=false` and a null
                // `mensagem` returns the generic text and never reaches the token check.
                when {
                    resposta == null -> "Não foi possível realizar o login"

                    !resposta.sucesso -> resposta.mensagem ?: "Não foi possível realizar o login"

                    // A missing or blank token is treated as a failure even when the server
                    // reported `sucesso`, so no session is stored without a token.
                    resposta.token.isNullOrBlank() -> {
                        "O servidor não retornou o token de acesso"
                    }

                    else -> {
                        // A null `usuarioId` is stored as 0; the name, email and token are passed
                        // through unchanged.
                        sessionManager.salvarSessao(
                            usuarioId = resposta.usuarioId ?: 0,
                            nome = resposta.nome,
                            email = resposta.email,
                            token = resposta.token
                        )

                        // Shows the server's own `mensagem` as the success toast.
                        Toast.makeText(
                            this,
                            resposta.mensagem,
                            Toast.LENGTH_SHORT
                        ).show()

                        // Starts `MainActivity` and finishes this activity while the coroutine
                        // that called this function is still running.
                        abrirMainActivity()

                        // Null tells `LoginScreen` not to show any error.
                        null
                    }
                }
            } else {
                // The error body can be read only once, so it is captured into a string before
                // parsing.
                val erroJson = response.errorBody()?.string()

                // Tries to read the error JSON as a `LoginResponse`. If reading or parsing throws,
                // the catch below falls back to the status code. For example, a 401 with a
                // non-JSON body yields "Email ou senha inválidos".
                try {
                    val erro = Gson().fromJson(erroJson, LoginResponse::class.java)
                    // A parsed body with no `mensagem` also falls back to the text for the status
                    // code.
                    erro.mensagem ?: mensagemErroHttp(response.code())
                } catch (e: Exception) {
                    mensagemErroHttp(response.code())
                }
            }
        } catch (e: ConnectException) {
            "Não foi possível conectar ao servidor."
        } catch (e: SocketTimeoutException) {
            "Tempo de conexão esgotado."
        } catch (e: Exception) {
            "Erro de conexão: ${e.message ?: "erro desconhecido"}"
        }
    }

    /**
     * Maps the status code to fixed text. Only 400, 401, 403, 404 and 500 have their own messages,
     * so a 502, for example, gets the generic "Erro ao realizar login".
     */
    private fun mensagemErroHttp(codigo: Int): String {
        return when (codigo) {
            400 -> "Dados de login inválidos"
            401 -> "Email ou senha inválidos"
            403 -> "Acesso não autorizado"
            404 -> "Serviço de login não encontrado"
            500 -> "Erro interno no servidor"
            else -> "Erro ao realizar login"
        }
    }
}

/**
 * Owns the form state and delegates the real login to `onLogin`. The state is remembered above the
 * layout branch, so typed text, the busy flag and the error survive a switch between the phone and
 * tablet layouts.
 */
@Composable
fun LoginScreen(
    versaoAtual: String,
    verificandoVersao: Boolean = false,
    onLogin: suspend (String, String) -> String?
) {
    // The raw email is kept as typed; it is trimmed only when submitted.
    var email by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }

    // True only while an `onLogin` call is suspended; `LoginFormulario` uses it to show progress
    // and disable the button.
    var processando by remember { mutableStateOf(false) }
    // An empty string means no error is shown; only non-blank `onLogin` results are stored here.
    var mensagemErro by remember { mutableStateOf("") }

    // The login coroutine runs in this composition-bound scope and is cancelled if `LoginScreen`
    // leaves the composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // `CELULAR` gets the single-column layout; every other `TipoTela` value gets the two-pane row.
    val tipoTela = obterTipoTela()

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = "",
                tituloTela = "Login"
            )
        }
    ) { padding ->
        if (tipoTela == TipoTela.CELULAR) {
            // Phone layout: the same 20dp side padding at every width bucket, with logo, form and
            // version stacked in one column.
            BichoManiaResponsiveContent(
                paddingValues = padding,
                maxWidthCelular = 720.dp,
                maxWidthTablet = 820.dp,
                maxWidthTabletGrande = 920.dp,
                paddingHorizontalCelular = 20.dp,
                paddingHorizontalTablet = 20.dp,
                paddingHorizontalTabletGrande = 20.dp,
                paddingTop = 12.dp,
                paddingBottom = 12.dp
            ) { _ ->
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.logobichomania),
                        contentDescription = "BichoMania",
                        modifier = Modifier
                            .height(220.dp)
                            .width(300.dp)
                    )

                    Spacer(modifier = Modifier.height(BichoManiaDimens.espacoS))

                    // Phone instance of the shared form, capped at the phone form width.
                    LoginFormulario(
                        tipoTela = tipoTela,
                        email = email,
                        senha = senha,
                        processando = processando,
                        verificandoVersao = verificandoVersao,
                        mensagemErro = mensagemErro,
                        larguraMaxima = BichoManiaDimens.larguraFormularioCelular,
                        onEmailChange = {
                            email = it
                        },
                        onSenhaChange = {
                            senha = it
                        },
                        onAcessar = {
                            val emailLimpo = email.trim()

                            if (emailLimpo.isBlank()) {
                                Toast.makeText(
                                    context,
                                    "Informe o email",
                                    Toast.LENGTH_SHORT
                                ).show()

                                // Returns from the `onAcessar` lambda only, skipping the launch
                                // below.
                                return@LoginFormulario
                            }

                            if (senha.isBlank()) {
                                Toast.makeText(
                                    context,
                                    "Informe a senha",
                                    Toast.LENGTH_SHORT
                                ).show()

                                return@LoginFormulario
                            }

                            scope.launch {
                                // Sets the busy flag and clears the previous error before
                                // suspending, so an old error disappears as soon as a new attempt
                                // starts.
                                processando = true
                                mensagemErro = ""

                                val resultado = onLogin(
                                    emailLimpo,
                                    senha
                                )

                                // Reset after `onLogin` returns, whether it succeeded or failed.
                                processando = false

                                // A blank result from onLogin counts as success, so no error is
                                // shown; any non-blank text is displayed as the failure message.
                                // A null result, the usual success value, is treated the same.
                                if (!resultado.isNullOrBlank()) {
                                    mensagemErro = resultado
                                }
                            }
                        },
                        onRegistrar = {
                            context.startActivity(
                                Intent(context, RegisterActivity::class.java)
                            )
                        },
                        onEsqueciSenha = {
                            context.startActivity(
                                Intent(context, RemindActivity::class.java)
                            )
                        }
                    )

                    // The weighted spacer takes the leftover height and pushes the version text to
                    // the bottom of the column.
                    Spacer(modifier = Modifier.weight(1f))

                    Text(
                        text = "Versão $versaoAtual",
                        modifier = Modifier.padding(bottom = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = BichoManiaTypography.corpoPequeno
                    )
                }
            }
        } else {
            // Tablet layout: a wider maximum width and larger padding, with branding on the left
            // and the form card on the right.
            BichoManiaResponsiveContent(
                paddingValues = padding,
                maxWidthCelular = 720.dp,
                maxWidthTablet = 1100.dp,
                maxWidthTabletGrande = 1280.dp,
                paddingHorizontalCelular = 20.dp,
                paddingHorizontalTablet = 32.dp,
                paddingHorizontalTabletGrande = 48.dp,
                paddingTop = 28.dp,
                paddingBottom = 28.dp
            ) { _ ->
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(
                        if (tipoTela == TipoTela.TABLET_GRANDE) {
                            48.dp
                        } else {
                            28.dp
                        }
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The pane weights add up to 2 in both cases: 0.9 and 1.1 on `TABLET_GRANDE`,
                    // and 0.8 and 1.2 otherwise. The form card therefore takes 55% or 60% of the
                    // row width before its own width limits apply.
                    Column(
                        modifier = Modifier
                            .weight(
                                if (tipoTela == TipoTela.TABLET_GRANDE) 0.9f else 0.8f
                            )
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        // Only maximum sizes are set, so the logo may shrink inside a narrow pane.
                        Image(
                            painter = painterResource(id = R.drawable.logobichomania),
                            contentDescription = "BichoMania",
                            modifier = Modifier
                                .widthIn(
                                    max = if (tipoTela == TipoTela.TABLET_GRANDE) 360.dp else 300.dp
                                )
                                .heightIn(
                                    max = if (tipoTela == TipoTela.TABLET_GRANDE) 280.dp else 230.dp
                                )
                        )

                        Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))

                        Text(
                            text = "BichoMania",
                            color = BichoManiaColors.verdePrincipal,
                            style = BichoManiaTypography.tituloMarca
                        )

                        Text(
                            text = "Entre com seus dados para continuar",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = BichoManiaTypography.corpoPequeno
                        )
                    }

                    // Applied after the weight, the 420 to 600dp limit keeps the card's width
                    // within that range whatever share of the row it is given.
                    Card(
                        modifier = Modifier
                            .weight(
                                if (tipoTela == TipoTela.TABLET_GRANDE) 1.1f else 1.2f
                            )
                            .widthIn(
                                min = 420.dp,
                                max = 600.dp
                            ),
                        shape = BichoManiaShapes.cardPrincipal,
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        ),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 6.dp
                        )
                    ) {
                        // `paddingCard` supplies the same inset horizontally and vertically for
                        // the given screen type.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = paddingCard(tipoTela),
                                    vertical = paddingCard(tipoTela)
                                )
                        ) {
                            Text(
                                text = "Acessar sua conta",
                                color = MaterialTheme.colorScheme.onSurface,
                                style = BichoManiaTypography.tituloTela
                            )

                            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXS))

                            Text(
                                text = "Informe seu email e sua senha.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = BichoManiaTypography.corpoPequeno
                            )

                            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXL))

                            // Tablet instance of the form. Its `onAcessar` repeats the phone
                            // branch's checks and launch logic, so a change to either copy has to
                            // be made in both.
                            LoginFormulario(
                                tipoTela = tipoTela,
                                email = email,
                                senha = senha,
                                processando = processando,
                                verificandoVersao = verificandoVersao,
                                mensagemErro = mensagemErro,
                                larguraMaxima = BichoManiaDimens.larguraFormularioTablet,
                                onEmailChange = {
                                    email = it
                                },
                                onSenhaChange = {
                                    senha = it
                                },
                                onAcessar = {
                                    val emailLimpo = email.trim()

                                    if (emailLimpo.isBlank()) {
                                        Toast.makeText(
                                            context,
                                            "Informe o email",
                                            Toast.LENGTH_SHORT
                                        ).show()

                                        return@LoginFormulario
                                    }

                                    if (senha.isBlank()) {
                                        Toast.makeText(
                                            context,
                                            "Informe a senha",
                                            Toast.LENGTH_SHORT
                                        ).show()

                                        return@LoginFormulario
                                    }

                                    scope.launch {
                                        processando = true
                                        mensagemErro = ""

                                        val resultado = onLogin(
                                            emailLimpo,
                                            senha
                                        )

                                        processando = false

                                        // Same rule as in the phone branch: a null or blank result
                                        // leaves the error cleared.
                                        if (!resultado.isNullOrBlank()) {
                                            mensagemErro = resultado
                                        }
                                    }
                                },
                                onRegistrar = {
                                    context.startActivity(
                                        Intent(context, RegisterActivity::class.java)
                                    )
                                },
                                onEsqueciSenha = {
                                    context.startActivity(
                                        Intent(context, RemindActivity::class.java)
                                    )
                                }
                            )

                            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXL))

                            Text(
                                text = "Versão $versaoAtual",
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = BichoManiaTypography.corpoPequeno
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless form. It keeps no state of its own and renders only what `LoginScreen` passes in,
 * reporting edits and clicks through the callbacks.
 */
@Composable
fun LoginFormulario(
    tipoTela: TipoTela,
    email: String,
    senha: String,
    processando: Boolean,
    verificandoVersao: Boolean,
    mensagemErro: String,
    larguraMaxima: Dp,
    onEmailChange: (String) -> Unit,
    onSenhaChange: (String) -> Unit,
    onAcessar: () -> Unit,
    onRegistrar: () -> Unit,
    onEsqueciSenha: () -> Unit
) {
    // Field and button heights come from the screen type, so both layouts share this code while
    // sizing their controls differently.
    val alturaCampo = alturaCampo(tipoTela)
    val alturaBotao = alturaBotao(tipoTela)

    // `fillMaxWidth` followed by `widthIn(max)` fills the parent up to `larguraMaxima` and stops
    // there.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(
                max = larguraMaxima
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    min = alturaCampo
                ),
            label = {
                Text(
                    text = "Email",
                    style = BichoManiaTypography.label
                )
            },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))

        // `PasswordVisualTransformation` masks only the displayed text; `senha` still holds the
        // real characters.
        OutlinedTextField(
            value = senha,
            onValueChange = onSenhaChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(
                    min = alturaCampo
                ),
            label = {
                Text(
                    text = "Senha",
                    style = BichoManiaTypography.label
                )
            },
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true
        )

        Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXL))

        // The progress block appears only during a request. `LoginScreen` clears `mensagemErro` in
        // the same step that sets `processando`, so it does not show both blocks together.
        if (processando) {
            BichoManiaProcessingState(
                mensagem = "Acessando sua conta..."
            )

            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
        }

        // A blank message counts as no error, which matches how `LoginScreen` treats blank
        // `onLogin` results.
        if (mensagemErro.isNotBlank()) {
            BichoManiaErrorState(
                mensagem = mensagemErro,
                titulo = "Não foi possível acessar"
            )

            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
        }

        // Disabled while the version check or a login request is running, which also stops a
        // second submit during a pending request.
        Button(
            onClick = onAcessar,
            modifier = Modifier
                .fillMaxWidth()
                .height(alturaBotao),
            enabled = !processando && !verificandoVersao
        ) {
            // `verificandoVersao` is tested first, so its spinner label wins if both flags are
            // true.
            when {
                verificandoVersao -> {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .height(20.dp)
                            .width(20.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )

                    Spacer(modifier = Modifier.width(8.dp))

                    Text(
                        text = "Verificando..."
                    )
                }

                processando -> {
                    Text(
                        text = "Acessando...",
                        style = BichoManiaTypography.botao
                    )
                }

                else -> {
                    Text(
                        text = "Acessar",
                        style = BichoManiaTypography.botao
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Opens `RegisterActivity` on top of this screen without finishing it, so back returns
        // here.
        TextButton(
            onClick = onRegistrar
        ) {
            Text(
                text = "Ainda não tenho conta"
            )
        }

        // Opens `RemindActivity` the same way, keeping the login screen on the back stack.
        TextButton(
            onClick = onEsqueciSenha
        ) {
            Text(
                text = "Esqueci a senha"
            )
        }
    }
}

/**
 * Phone-sized preview with no real login behind it.
 */
@Preview(
    name = "Login - Celular",
    showBackground = true,
    widthDp = 360,
    heightDp = 800
)
@Composable
fun LoginScreenPreview() {
    BichoManiaTheme {
        LoginScreen(
            versaoAtual = "9.4",
            verificandoVersao = false,
            onLogin = { _, _ ->
                ""
            }
        )
    }
}
