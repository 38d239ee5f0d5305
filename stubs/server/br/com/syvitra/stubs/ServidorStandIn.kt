// Stand-in for the app's API server and the poule host, which can't be had here. It serves every
// endpoint of api/ApiService.kt, the poule host's upload, and the APK the update check offers, with
// its state in memory. It is a game's and a payment server's stand-in: it computes no prizes, its
// draws come from stubs/server/extracoes.txt, and a payment stays unpaid until a test's own call
// marks it paid. The control calls (the public functions below) are for tests and tries only.
package br.com.syvitra.stubs

import br.com.syvitra.api.ApostaAbertaResponse
import br.com.syvitra.api.ApostaAcaoRequest
import br.com.syvitra.api.ApostaAcaoResponse
import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem
import br.com.syvitra.api.ApostaDetalheResponse
import br.com.syvitra.api.ApostaListaItem
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.api.ApostaResponse
import br.com.syvitra.api.ApostasListaResponse
import br.com.syvitra.api.AppVersaoResponse
import br.com.syvitra.api.DuplicarApostaItemRequest
import br.com.syvitra.api.DuplicarApostaItemResponse
import br.com.syvitra.api.EditarApostaItemRequest
import br.com.syvitra.api.EditarApostaItemResponse
import br.com.syvitra.api.ExcluirApostaItemRequest
import br.com.syvitra.api.ExcluirApostaItemResponse
import br.com.syvitra.api.ExtracaoAberta
import br.com.syvitra.api.ExtracoesAbertasResponse
import br.com.syvitra.api.GenericResponse
import br.com.syvitra.api.LoginRequest
import br.com.syvitra.api.LoginResponse
import br.com.syvitra.api.PagamentoCriarRequest
import br.com.syvitra.api.PagamentoCriarResponse
import br.com.syvitra.api.PagamentoPendenteResponse
import br.com.syvitra.api.PagamentoStatusResponse
import br.com.syvitra.api.RegisterRequest
import br.com.syvitra.api.RegisterResponse
import br.com.syvitra.api.RemindRequest
import br.com.syvitra.api.RemindResponse
import br.com.syvitra.api.ResetPasswordRequest
import br.com.syvitra.api.ResetPasswordResponse
import br.com.syvitra.api.ResultadoExtracao
import br.com.syvitra.api.ResultadoPremio
import br.com.syvitra.api.ResultadosListaResponse
import br.com.syvitra.api.UserResponse
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

object ServidorStandIn {

    data class Usuario(val id: Int, val nome: String, val email: String, var senha: String)

    data class Extracao(
        val extracaoDataId: Long,
        val extracaoId: Long,
        val nome: String,
        val uf: String,
        val descricao: String,
        val momento: LocalDateTime,
        var aberta: Boolean = true,
        var premios: List<ResultadoPremio> = emptyList()
    ) {
        val data: LocalDate get() = momento.toLocalDate()
        val dataHoraExtracao: String get() = momento.format(DATA_HORA)
        /** Bets close ten minutes before the draw. */
        val dataHoraFechamento: String get() = momento.minusMinutes(10).format(DATA_HORA)
    }

    data class Item(
        val id: Long,
        var tipoJogoId: Int,
        var numero1: String?,
        var numero2: String?,
        var numero3: String?,
        var casas: String?,
        var premioDo: Int,
        var premioAo: Int,
        var valorAposta: Double,
        var dividirValor: Boolean,
        val dataCadastro: String
    ) {
        val valorTotal get() = if (dividirValor) valorAposta else valorAposta * (premioAo - premioDo + 1)
    }

    data class Aposta(
        val id: Long,
        val usuarioId: Int,
        val extracao: Extracao,
        val dataAposta: String,
        val codigoValidacao: String,
        var situacao: String = "EM ANDAMENTO",
        var statusPagamento: Int = 0,
        var valorPremio: Double = 0.0,
        val itens: MutableList<Item> = mutableListOf()
    ) {
        val poule get() = "%08d".format(id)
        val valor get() = itens.sumOf { it.valorTotal }
    }

    data class Pagamento(
        val id: Long,
        val aposta: Aposta,
        val pixCopiaCola: String,
        val qrCodeBase64: String,
        val prazoMillis: Long,
        var status: Int = 0,
        var motivo: String? = null
    )

    /** One e-mail upload of the poule host: the form fields and the size of the PDF received. */
    data class EnvioComprovante(val campos: Map<String, String>, val nomeArquivo: String, val tamanhoPdf: Int)

    private val gson = Gson()
    private val DATA_HORA = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private var servidor: HttpServer? = null
    private var proximoId = 1L

    val usuarios = mutableListOf<Usuario>()
    val tokens = mutableMapOf<String, Usuario>()
    val codigosRecuperacao = mutableMapOf<String, String>()
    val extracoes = mutableListOf<Extracao>()
    val apostas = mutableListOf<Aposta>()
    val pagamentos = mutableListOf<Pagamento>()
    val enviosComprovante = mutableListOf<EnvioComprovante>()
    var versaoOferecida: AppVersaoResponse? = null

    /** Milliseconds a PIX charge stays payable. */
    var prazoPixMillis = 20 * 60 * 1000L

    /** Set by a test's own call: a path and how many more of its requests are answered; later ones lose their connection unanswered, as on a network failure. */
    var quedaDeRede: Pair<String, Int>? = null

    val url: String get() = "http://127.0.0.1:${servidor!!.address.port}/"

    /** Starts the server once per JVM on a free loopback port and points the app's hosts at it. */
    @Synchronized
    fun iniciar(): ServidorStandIn {
        if (servidor == null) {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            http.createContext("/") { troca -> synchronized(this) { atender(troca) } }
            http.start()
            servidor = http
            reiniciar()
        }
        System.setProperty("br.com.syvitra.api.url", url)
        System.setProperty("br.com.syvitra.poule.url", url)
        return this
    }

    /** Empties every list and loads the draws of the data file again, each at the next time of its hour. */
    @Synchronized
    fun reiniciar() {
        listOf(usuarios, extracoes, apostas, pagamentos, enviosComprovante).forEach { it.clear() }
        tokens.clear()
        codigosRecuperacao.clear()
        versaoOferecida = null
        prazoPixMillis = 20 * 60 * 1000L
        quedaDeRede = null
        val agora = LocalDateTime.now()
        ServidorStandIn::class.java.getResourceAsStream("/extracoes.txt")!!.bufferedReader().readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
            .forEach { linha ->
                val (id, nome, uf, hora, descricao) = linha.split(";").map { it.trim() }
                val hoje = agora.toLocalDate().atTime(LocalTime.parse(hora))
                val momento = if (hoje.isAfter(agora.plusMinutes(40))) hoje else hoje.plusDays(1)
                extracoes += Extracao(proximoId++, id.toLong(), nome, uf, descricao, momento)
            }
    }

    // ── Control calls for tests and tries ────────────────────────────────────────────────

    @Synchronized
    fun cadastrar(nome: String, email: String, senha: String): Usuario =
        Usuario(proximoId++.toInt(), nome, email, senha).also { usuarios += it }

    @Synchronized
    fun emitirToken(usuario: Usuario): String =
        UUID.randomUUID().toString().also { tokens[it] = usuario }

    @Synchronized
    fun marcarPago(apostaId: Long) {
        pagamentos.lastOrNull { it.aposta.id == apostaId }?.status = 1
        apostas.first { it.id == apostaId }.apply { statusPagamento = 1; situacao = "PAGA" }
    }

    @Synchronized
    fun definirSituacao(apostaId: Long, situacao: String, valorPremio: Double = 0.0) {
        apostas.first { it.id == apostaId }.apply { this.situacao = situacao; this.valorPremio = valorPremio }
    }

    /** Closes a draw: its unpaid charges are invalidated with the reason the app reads. */
    @Synchronized
    fun encerrarExtracao(extracaoDataId: Long) {
        val extracao = extracoes.first { it.extracaoDataId == extracaoDataId }
        extracao.aberta = false
        pagamentos.filter { it.aposta.extracao === extracao && it.status == 0 }
            .forEach { it.status = 2; it.motivo = "EXTRACAO_ENCERRADA" }
    }

    /** Sets a draw's results, one milhar a prize from the first, and moves the draw to [data] at its hour. */
    @Synchronized
    fun definirResultado(extracaoDataId: Long, milhares: List<String>, data: LocalDate = LocalDate.now()) {
        val indice = extracoes.indexOfFirst { it.extracaoDataId == extracaoDataId }
        val extracao = extracoes[indice].let { it.copy(momento = data.atTime(it.momento.toLocalTime())) }
        extracao.premios = milhares.mapIndexed { i, milhar ->
            ResultadoPremio(proximoId++, i + 1, milhar, milhar.takeLast(3), milhar.takeLast(2),
                ((milhar.takeLast(2).toInt() + 99) % 100) / 4 + 1)
        }
        extracao.aberta = false
        extracoes[indice] = extracao
    }

    @Synchronized
    fun criarAposta(usuario: Usuario, extracaoDataId: Long, vararg itens: ApostaRequest): Aposta {
        val aposta = novaAposta(usuario, extracoes.first { it.extracaoDataId == extracaoDataId })
        itens.forEach { adicionarItem(aposta, it.tipoJogoId, it.numero1, it.numero2, it.numero3, it.casas, it.premioDo, it.premioAo, it.valorAposta, it.dividirValor) }
        return aposta
    }

    // ── HTTP ─────────────────────────────────────────────────────────────────────────────

    private class Resposta(val codigo: Int, val corpo: Any)

    private fun erro(codigo: Int, mensagem: String) = Resposta(codigo, GenericResponse(false, mensagem))
    private fun ok(corpo: Any) = Resposta(200, corpo)

    private fun atender(troca: HttpExchange) {
        val caminho = troca.requestURI.path.trimStart('/')
        val consulta = (troca.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val corpo = troca.requestBody.readBytes()
        val texto = String(corpo, Charsets.UTF_8)
        val usuario = tokens[troca.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        quedaDeRede?.takeIf { it.first == caminho }?.let { (rota, respostas) ->
            if (respostas <= 0) return troca.close()
            quedaDeRede = rota to respostas - 1
        }

        if (caminho == "app/bichomania.apk") {
            // These bytes are not an Android package, which is a ZIP archive, so an installer
            // given this download rejects it, unlike a real update host, which serves an
            // installable APK.
            val apk = "stand-in apk".toByteArray()
            troca.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
            troca.sendResponseHeaders(200, apk.size.toLong())
            troca.responseBody.use { it.write(apk) }
            return
        }

        val resposta = try {
            when (caminho) {
                "api/app/versao.php" -> ok(versaoOferecida ?: AppVersaoResponse(true, 1, "1.0", 1, false, url + "app/bichomania.apk"))
                "api/auth/login.php" -> login(gson.fromJson(texto, LoginRequest::class.java))
                "api/auth/register.php" -> registrar(gson.fromJson(texto, RegisterRequest::class.java))
                "api/auth/remind-password.php" -> lembrar(gson.fromJson(texto, RemindRequest::class.java))
                "api/auth/reset-password.php" -> redefinir(gson.fromJson(texto, ResetPasswordRequest::class.java))
                "poule/validar.php" -> ok(GenericResponse(apostas.any { it.codigoValidacao == consulta["codigo"] }, "Validação da poule"))
                else -> if (usuario == null) erro(401, "Sessão expirada. Faça login novamente.") else autenticado(usuario, caminho, consulta, texto, troca, corpo)
            }
        } catch (e: Exception) {
            erro(400, "Requisição inválida: ${e.message}")
        }
        val bytes = gson.toJson(resposta.corpo).toByteArray(Charsets.UTF_8)
        troca.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        troca.sendResponseHeaders(resposta.codigo, bytes.size.toLong())
        troca.responseBody.use { it.write(bytes) }
    }

    private fun autenticado(u: Usuario, caminho: String, consulta: Map<String, String>, texto: String, troca: HttpExchange, corpo: ByteArray): Resposta {
        return when (caminho) {
            "api/auth/me.php" -> ok(UserResponse(true, u.id, u.nome, u.email))
            "api/auth/logout.php" -> {
                tokens.values.removeAll { it === u }
                ok(GenericResponse(true, "Sessão encerrada."))
            }
            "api/extracoes/abertas.php" -> extracoes.filter { it.aberta }.map {
                ExtracaoAberta(it.extracaoDataId, it.extracaoId, it.nome, it.uf, it.extracaoDataId, it.descricao,
                    it.data.toString(), it.dataHoraExtracao, it.dataHoraFechamento, 1)
            }.let { ok(ExtracoesAbertasResponse(true, it.size, it)) }
            "api/apostas/aberta.php" -> {
                val aposta = apostaEmAndamento(u, consulta.getValue("extracaoDataId").toLong())
                ok(ApostaAbertaResponse(true, aposta != null, aposta?.id, aposta?.valor, aposta?.itens?.size,
                    if (aposta == null) "Nenhuma poule em andamento." else null))
            }
            "api/apostas/listar.php" -> {
                val lista = apostas.filter { it.usuarioId == u.id && noFiltro(it, consulta["filtro"] ?: "todos") }
                    .sortedByDescending { it.id }.map { listaItem(it) }
                ok(ApostasListaResponse(true, lista.size, lista))
            }
            "api/apostas/detalhe.php" -> {
                val aposta = apostas.find { it.id == consulta["apostaId"]?.toLong() && it.usuarioId == u.id }
                if (aposta == null) erro(404, "Poule não encontrada.") else ok(detalhe(aposta))
            }
            "api/apostas/criar.php" -> criar(u, gson.fromJson(texto, ApostaRequest::class.java))
            "api/apostas/editar-item.php" -> editar(u, gson.fromJson(texto, EditarApostaItemRequest::class.java))
            "api/apostas/excluir-item.php" -> {
                val r = gson.fromJson(texto, ExcluirApostaItemRequest::class.java)
                val aposta = apostaEditavel(u, r.apostaId) ?: return erro(400, "Poule não pode ser alterada.")
                if (!aposta.itens.removeIf { it.id == r.apostaItemId }) return erro(404, "Jogo não encontrado.")
                ok(ExcluirApostaItemResponse(true, "Jogo excluído.", aposta.id, r.apostaItemId, aposta.itens.size, aposta.valor))
            }
            "api/apostas/duplicar-item.php" -> {
                val r = gson.fromJson(texto, DuplicarApostaItemRequest::class.java)
                val aposta = apostaEditavel(u, r.apostaId) ?: return erro(400, "Poule não pode ser alterada.")
                val original = aposta.itens.find { it.id == r.apostaItemId } ?: return erro(404, "Jogo não encontrado.")
                val copia = original.copy(id = proximoId++, dataCadastro = agora())
                aposta.itens += copia
                ok(DuplicarApostaItemResponse(true, "Jogo duplicado.", aposta.id, original.id, copia.id, aposta.itens.size, aposta.valor))
            }
            "api/apostas/excluir.php" -> {
                val aposta = apostaEditavel(u, gson.fromJson(texto, ApostaAcaoRequest::class.java).apostaId)
                    ?: return erro(400, "Somente poules em andamento podem ser excluídas.")
                apostas.remove(aposta)
                ok(ApostaAcaoResponse(true, "Poule excluída.", aposta.id, aposta.valor))
            }
            "api/apostas/encerrar.php" -> {
                val aposta = apostaEditavel(u, gson.fromJson(texto, ApostaAcaoRequest::class.java).apostaId)
                    ?: return erro(400, "Somente poules em andamento podem ser encerradas.")
                when {
                    aposta.itens.isEmpty() -> erro(400, "A poule não possui jogos.")
                    !aposta.extracao.aberta -> erro(400, "Extração encerrada para apostas.")
                    else -> {
                        aposta.situacao = "AGUARDANDO PAGAMENTO"
                        ok(ApostaAcaoResponse(true, "Poule encerrada.", aposta.id, aposta.valor))
                    }
                }
            }
            "api/pagamentos/criar.php" -> criarPagamento(u, gson.fromJson(texto, PagamentoCriarRequest::class.java).apostaId)
            "api/pagamentos/status.php" -> {
                val pagamento = pagamentos.lastOrNull { it.aposta.id == consulta["apostaId"]?.toLong() && it.aposta.usuarioId == u.id }
                    ?: return erro(404, "Pagamento não encontrado.")
                if (pagamento.status == 0 && System.currentTimeMillis() > pagamento.prazoMillis) {
                    pagamento.status = 3
                    pagamento.aposta.situacao = "PIX EXPIRADO"
                }
                ok(statusPagamento(pagamento))
            }
            "api/pagamentos/pendente.php" -> {
                val aposta = apostas.lastOrNull { it.usuarioId == u.id && it.statusPagamento == 0 && it.situacao in listOf("AGUARDANDO PAGAMENTO", "PIX EXPIRADO") }
                if (aposta == null) ok(PagamentoPendenteResponse(true, false, "Nenhum pagamento pendente."))
                else ok(PagamentoPendenteResponse(true, true, "Pagamento pendente.", aposta.id, aposta.poule, aposta.extracao.extracaoDataId,
                    aposta.valor, 0, aposta.situacao, pagamentos.lastOrNull { it.aposta === aposta }?.id,
                    aposta.extracao.dataHoraFechamento, aposta.extracao.dataHoraExtracao))
            }
            "api/resultados/listar.php" -> {
                val hoje = LocalDate.now()
                val lista = extracoes.filter { it.premios.isNotEmpty() }
                    .filter { if (consulta["filtro"] == "mes") it.data.month == hoje.month && it.data.year == hoje.year else it.data == hoje }
                    .sortedByDescending { it.dataHoraExtracao }.take(10)
                    .map { ResultadoExtracao(it.extracaoDataId, it.extracaoId, it.nome, it.descricao, it.data.toString(), it.dataHoraExtracao, 2, 1, "APURADA", it.premios.size, it.premios) }
                ok(ResultadosListaResponse(true, lista.size, lista))
            }
            "poule/enviar-comprovante.php" -> {
                val envio = lerMultipart(troca.requestHeaders.getFirst("Content-Type"), corpo)
                if (envio.tamanhoPdf == 0 || envio.campos["email"].isNullOrBlank()) return erro(400, "Comprovante ou e-mail ausente.")
                // The upload is only recorded in enviosComprovante for tests to inspect, and no
                // e-mail is sent to the address in the form.
                enviosComprovante += envio
                ok(GenericResponse(true, "Comprovante enviado para ${envio.campos["email"]}."))
            }
            else -> erro(404, "Endpoint não encontrado.")
        }
    }

    private fun login(r: LoginRequest): Resposta {
        val u = usuarios.find { it.email.equals(r.email.trim(), true) && it.senha == r.senha }
            ?: return Resposta(401, LoginResponse(false, "E-mail ou senha incorretos.", null, null, null, null))
        return ok(LoginResponse(true, "Login realizado.", u.id, u.nome, u.email, emitirToken(u)))
    }

    private fun registrar(r: RegisterRequest): Resposta {
        if (r.nome.isBlank() || r.email.isBlank() || r.senha.length < 6) return erro(400, "Informe nome, e-mail e uma senha de 6 caracteres ou mais.")
        if (usuarios.any { it.email.equals(r.email.trim(), true) }) return erro(400, "E-mail já cadastrado.")
        return ok(RegisterResponse(true, "Cadastro realizado.", cadastrar(r.nome.trim(), r.email.trim(), r.senha).id))
    }

    private fun lembrar(r: RemindRequest): Resposta {
        val u = usuarios.find { it.email.equals(r.email.trim(), true) } ?: return erro(404, "E-mail não cadastrado.")
        // The code is only kept in codigosRecuperacao, where a test can read it, and no e-mail is
        // actually sent to the user.
        codigosRecuperacao[u.email] = "%06d".format((100000..999999).random())
        return ok(RemindResponse(true, "Código enviado para ${u.email}."))
    }

    private fun redefinir(r: ResetPasswordRequest): Resposta {
        val u = usuarios.find { it.email.equals(r.email.trim(), true) } ?: return erro(400, "E-mail não cadastrado.")
        if (codigosRecuperacao[u.email] != r.codigo.trim()) return erro(400, "Código inválido ou expirado.")
        if (r.novaSenha.length < 6) return erro(400, "A senha deve ter 6 caracteres ou mais.")
        u.senha = r.novaSenha
        codigosRecuperacao.remove(u.email)
        return ok(ResetPasswordResponse(true, "Senha alterada."))
    }

    private fun criar(u: Usuario, r: ApostaRequest): Resposta {
        val extracao = extracoes.find { it.extracaoDataId == r.extracaoDataId } ?: return erro(404, "Extração não encontrada.")
        if (!extracao.aberta) return erro(400, "Extração encerrada para apostas.")
        validarJogo(r.tipoJogoId, r.numero1, r.numero2, r.numero3, r.premioDo, r.premioAo, r.valorAposta)?.let { return erro(400, it) }
        val aposta = if (r.apostaId > 0) apostaEditavel(u, r.apostaId) ?: return erro(400, "Poule não pode ser alterada.")
        else apostaEmAndamento(u, extracao.extracaoDataId) ?: novaAposta(u, extracao)
        val item = adicionarItem(aposta, r.tipoJogoId, r.numero1, r.numero2, r.numero3, r.casas, r.premioDo, r.premioAo, r.valorAposta, r.dividirValor)
        return ok(ApostaResponse(true, "Jogo adicionado.", aposta.id, item.id, item.valorTotal, aposta.valor))
    }

    private fun editar(u: Usuario, r: EditarApostaItemRequest): Resposta {
        val aposta = apostaEditavel(u, r.apostaId) ?: return erro(400, "Poule não pode ser alterada.")
        val item = aposta.itens.find { it.id == r.apostaItemId } ?: return erro(404, "Jogo não encontrado.")
        validarJogo(r.tipoJogoId, r.numero1, r.numero2, r.numero3, r.premioDo, r.premioAo, r.valorAposta)?.let { return erro(400, it) }
        item.apply {
            tipoJogoId = r.tipoJogoId; numero1 = r.numero1; numero2 = r.numero2; numero3 = r.numero3; casas = r.casas
            premioDo = r.premioDo; premioAo = r.premioAo; valorAposta = r.valorAposta; dividirValor = r.dividirValor
        }
        return ok(EditarApostaItemResponse(true, "Jogo alterado.", aposta.id, item.id, aposta.itens.size, aposta.valor))
    }

    private fun criarPagamento(u: Usuario, apostaId: Long): Resposta {
        val aposta = apostas.find { it.id == apostaId && it.usuarioId == u.id } ?: return erro(404, "Poule não encontrada.")
        if (aposta.statusPagamento == 1) return erro(400, "Poule já paga.")
        if (aposta.situacao !in listOf("AGUARDANDO PAGAMENTO", "PIX EXPIRADO")) return erro(400, "Encerre a poule antes de pagar.")
        if (!aposta.extracao.aberta) return erro(400, "Extração encerrada para apostas.")
        val id = proximoId++
        val pix = "00020126580014BR.GOV.BCB.PIX0136${UUID.randomUUID()}5204000053039865406${"%.2f".format(java.util.Locale.US, aposta.valor)}" +
            "5802BR5910BICHOMANIA6009SAO PAULO62140510POULE${aposta.poule.takeLast(5)}6304${"%04X".format(id and 0xFFFF)}"
        val pagamento = Pagamento(id, aposta, pix, qrCodePng(pix), System.currentTimeMillis() + prazoPixMillis)
        pagamentos += pagamento
        aposta.situacao = "AGUARDANDO PAGAMENTO"
        return ok(PagamentoCriarResponse(true, "PIX gerado.", id, "pay_$id", aposta.id, aposta.poule, aposta.valor, 0, "Pendente", pix, pagamento.qrCodeBase64))
    }

    private fun statusPagamento(p: Pagamento) = PagamentoStatusResponse(
        true, "Status do pagamento.", p.id, p.aposta.id, p.aposta.poule, "PIX", p.aposta.valor, p.aposta.valor, p.aposta.valor,
        p.status, listOf("Pendente", "Pago", "Cancelado", "Expirado")[p.status], listOf("PENDING", "RECEIVED", "CANCELLED", "OVERDUE")[p.status],
        p.motivo, "pay_${p.id}", p.aposta.dataAposta, null, p.aposta.extracao.dataHoraFechamento, System.currentTimeMillis(),
        milissegundos(p.aposta.extracao.dataHoraFechamento), p.prazoMillis, p.pixCopiaCola, p.qrCodeBase64
    )

    private fun milissegundos(dataHora: String) = LocalDateTime.parse(dataHora, DATA_HORA)
        .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    private fun validarJogo(tipo: Int, n1: String?, n2: String?, n3: String?, premioDo: Int, premioAo: Int, valor: Double): String? {
        val digitos = when (tipo) { in 1..3 -> 4; in 4..6 -> 3; in 7..9 -> 2; else -> 0 }
        val numeros = listOfNotNull(n1, n2, n3).filter { it.isNotBlank() }
        val exigidos = when (tipo) { 8 -> 2; 9, 11, 12, 13 -> 3; 14 -> 2; else -> 1 }
        return when {
            tipo !in 1..14 -> "Tipo de jogo inválido."
            numeros.size < exigidos -> "Informe os números do jogo."
            // An inverted milhar or centena (2, 5) takes from its own digits up to 15, as the screens do.
            digitos > 0 && numeros.any { it.length !in digitos..(if (tipo == 2 || tipo == 5) 15 else digitos) || !it.all(Char::isDigit) } -> "Número inválido para este jogo."
            digitos == 0 && numeros.any { it.toIntOrNull() !in 1..25 } -> "Grupo deve estar entre 1 e 25."
            premioDo < 1 || premioAo > 10 || premioDo > premioAo -> "Faixa de prêmios inválida."
            valor <= 0.0 -> "Informe um valor maior que zero."
            else -> null
        }
    }

    private fun novaAposta(u: Usuario, extracao: Extracao) =
        Aposta(proximoId++, u.id, extracao, agora(), UUID.randomUUID().toString().take(8).uppercase()).also { apostas += it }

    private fun adicionarItem(a: Aposta, tipo: Int, n1: String?, n2: String?, n3: String?, casas: String?, premioDo: Int, premioAo: Int, valor: Double, dividir: Boolean) =
        Item(proximoId++, tipo, n1, n2, n3, casas, premioDo, premioAo, valor, dividir, agora()).also { a.itens += it }

    private fun apostaEmAndamento(u: Usuario, extracaoDataId: Long) =
        apostas.find { it.usuarioId == u.id && it.extracao.extracaoDataId == extracaoDataId && it.situacao == "EM ANDAMENTO" }

    private fun apostaEditavel(u: Usuario, apostaId: Long) =
        apostas.find { it.id == apostaId && it.usuarioId == u.id && it.situacao == "EM ANDAMENTO" }

    private fun noFiltro(a: Aposta, filtro: String) = when (filtro) {
        "pendentes" -> a.statusPagamento == 0 && a.situacao in listOf("EM ANDAMENTO", "AGUARDANDO PAGAMENTO", "PIX EXPIRADO")
        "pagas" -> a.statusPagamento == 1
        "finalizadas" -> a.situacao in listOf("PREMIADA", "NÃO PREMIADA", "CANCELADA")
        else -> true
    }

    private fun listaItem(a: Aposta) = ApostaListaItem(
        a.id, a.poule, a.extracao.extracaoDataId, a.extracao.extracaoId, a.extracao.nome, a.extracao.descricao,
        a.extracao.data.toString(), a.extracao.dataHoraExtracao, a.extracao.dataHoraFechamento, if (a.extracao.aberta) 1 else 2,
        a.dataAposta, a.valor, situacaoCodigo(a), a.situacao, a.itens.size, a.statusPagamento,
        if (a.statusPagamento == 1) "Pago" else "Pendente", null, if (a.statusPagamento == 1) "PIX" else null, null,
        a.situacao, a.situacao in listOf("PREMIADA", "NÃO PREMIADA"), 0, a.valorPremio, null
    )

    private fun detalhe(a: Aposta) = ApostaDetalheResponse(
        true, null,
        ApostaDetalheCabecalho(
            a.id, a.poule, a.extracao.extracaoDataId, a.codigoValidacao, a.extracao.extracaoId, a.extracao.nome, a.extracao.descricao,
            a.extracao.data.toString(), a.extracao.dataHoraExtracao, a.extracao.dataHoraFechamento, if (a.extracao.aberta) 1 else 2,
            if (a.situacao in listOf("PREMIADA", "NÃO PREMIADA")) 1 else 0, a.dataAposta, a.valor, situacaoCodigo(a), a.situacao,
            a.itens.size, a.statusPagamento, if (a.statusPagamento == 1) "Pago" else "Pendente",
            pagamentos.lastOrNull { it.aposta === a }?.id, if (a.statusPagamento == 1) "PIX" else null, null,
            a.situacao in listOf("PREMIADA", "NÃO PREMIADA"), 0, a.valorPremio, null, null, a.situacao
        ),
        a.itens.map {
            ApostaDetalheItem(it.id, it.tipoJogoId, NOMES_JOGO[it.tipoJogoId - 1].first, NOMES_JOGO[it.tipoJogoId - 1].second,
                it.numero1, it.numero2, it.numero3, listOfNotNull(it.numero1, it.numero2, it.numero3).filter(String::isNotBlank).joinToString("-"),
                it.casas, it.premioDo, it.premioAo, it.valorAposta, it.valorTotal, it.dividirValor, it.dataCadastro)
        }
    )

    private fun situacaoCodigo(a: Aposta) = when (a.situacao) {
        "EM ANDAMENTO" -> 0; "AGUARDANDO PAGAMENTO", "PIX EXPIRADO" -> 1; "CANCELADA" -> 9; else -> 2
    }

    private val NOMES_JOGO = listOf(
        "Milhar" to "M", "Milhar Invertida" to "MI", "Milhar Casa" to "MC", "Centena" to "C", "Centena Invertida" to "CI",
        "Centena Casa" to "CC", "Dezena" to "D", "Duque de Dezena" to "DD", "Terno de Dezena" to "TD", "Grupo" to "G",
        "Terno de Grupo 1/5" to "TG", "Terno de Grupo 6/10" to "TG", "Terno de Grupo 1/10" to "TG", "Grupo Combinado" to "GC"
    )

    private fun agora() = LocalDateTime.now().format(DATA_HORA)

    private fun qrCodePng(texto: String): String {
        val matriz = MultiFormatWriter().encode(texto, BarcodeFormat.QR_CODE, 256, 256)
        val imagem = BufferedImage(matriz.width, matriz.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until matriz.width) for (y in 0 until matriz.height) {
            imagem.setRGB(x, y, if (matriz.get(x, y)) 0x000000 else 0xFFFFFF)
        }
        val saida = ByteArrayOutputStream()
        ImageIO.write(imagem, "png", saida)
        return Base64.getEncoder().encodeToString(saida.toByteArray())
    }

    /** Reads a multipart/form-data body: its text fields, and the name and size of its file part. */
    private fun lerMultipart(tipo: String?, corpo: ByteArray): EnvioComprovante {
        val limite = ("--" + (tipo ?: "").substringAfter("boundary=").trim('"')).toByteArray(Charsets.ISO_8859_1)
        val texto = String(corpo, Charsets.ISO_8859_1)
        val campos = mutableMapOf<String, String>()
        var nomeArquivo = ""
        var tamanho = 0
        texto.split(String(limite, Charsets.ISO_8859_1)).drop(1).filter { it.contains("\r\n\r\n") }.forEach { parte ->
            val cabecalho = parte.substringBefore("\r\n\r\n")
            val conteudo = parte.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val nome = Regex("name=\"([^\"]*)\"").find(cabecalho)?.groupValues?.get(1) ?: return@forEach
            val arquivo = Regex("filename=\"([^\"]*)\"").find(cabecalho)?.groupValues?.get(1)
            if (arquivo != null) {
                nomeArquivo = arquivo
                tamanho = if (conteudo.startsWith("%PDF")) conteudo.length else 0
            } else {
                campos[nome] = String(conteudo.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        }
        return EnvioComprovante(campos, nomeArquivo, tamanho)
    }
}
