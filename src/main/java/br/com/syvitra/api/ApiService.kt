/*
 * Declares the Retrofit client contract for the backend: each suspend method maps to one relative
 * PHP path, sends either a serialized body or query parameters, and returns a Response wrapper.
 * Because of that wrapper, HTTP error codes do not throw, so callers must check isSuccessful and
 * read body() themselves, while network failures still surface as exceptions. Methods with an
 * Authorization parameter forward the caller's string verbatim as the header value, so any scheme
 * prefix must already be included.
 */
package br.com.syvitra.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime; since no path starts with a slash, each one
 * resolves relative to the base URL's path rather than the host root.
 */
interface ApiService {

    @POST("api/apostas/duplicar-item.php")
    suspend fun duplicarItemAposta(
        @Header("Authorization") authorization: String,
        @Body request: DuplicarApostaItemRequest
    ): Response<DuplicarApostaItemResponse>

    /**
     * Carries no Authorization header, so it can be called before any login.
     */
    @GET("api/app/versao.php")
    suspend fun consultarVersaoApp(): Response<AppVersaoResponse>

    @POST("api/auth/login.php")
    suspend fun login(
        @Body request: LoginRequest
    ): Response<LoginResponse>

    @POST("api/auth/register.php")
    suspend fun register(
        @Body request: RegisterRequest
    ): Response<RegisterResponse>

    @GET("api/auth/me.php")
    suspend fun me(
        @Header("Authorization") authorization: String
    ): Response<UserResponse>

    @POST("api/auth/logout.php")
    suspend fun logout(
        @Header("Authorization") authorization: String
    ): Response<GenericResponse>

    @POST("api/auth/remind-password.php")
    suspend fun remindPassword(
        @Body request: RemindRequest
    ): Response<RemindResponse>

    @POST("api/auth/reset-password.php")
    suspend fun resetPassword(
        @Body request: ResetPasswordRequest
    ): Response<ResetPasswordResponse>

    /**
     * The Long id is sent as its decimal string in the query.
     */
    @GET("api/apostas/aberta.php")
    suspend fun obterApostaAberta(
        @Header("Authorization") authorization: String,
        @Query("extracaoDataId") extracaoDataId: Long
    ): Response<ApostaAbertaResponse>

    @GET("api/apostas/listar.php")
    suspend fun listarApostas(
        @Header("Authorization") authorization: String,
        @Query("filtro") filtro: String = "todos"
    ): Response<ApostasListaResponse>

    @GET("api/resultados/listar.php")
    suspend fun listarResultados(
        @Header("Authorization") authorization: String,
        @Query("filtro") filtro: String = "hoje"
    ): Response<ResultadosListaResponse>

    @GET("api/apostas/detalhe.php")
    suspend fun detalheAposta(
        @Header("Authorization") authorization: String,
        @Query("apostaId") apostaId: Long
    ): Response<ApostaDetalheResponse>

    /**
     * editarItemAposta, excluirItemAposta and duplicarItemAposta each use their own request and
     * response types, unlike the shared pair used by excluirAposta and encerrarAposta.
     */
    @POST("api/apostas/editar-item.php")
    suspend fun editarItemAposta(
        @Header("Authorization") authorization: String,
        @Body request: EditarApostaItemRequest
    ): Response<EditarApostaItemResponse>

    @POST("api/apostas/excluir-item.php")
    suspend fun excluirItemAposta(
        @Header("Authorization") authorization: String,
        @Body request: ExcluirApostaItemRequest
    ): Response<ExcluirApostaItemResponse>

    @GET("api/extracoes/abertas.php")
    suspend fun listarExtracoesAbertas(
        @Header("Authorization") authorization: String
    ): Response<ExtracoesAbertasResponse>

    /**
     * Shares ApostaAcaoRequest and ApostaAcaoResponse with encerrarAposta; only the path decides
     * which action the server takes.
     */
    @POST("api/apostas/excluir.php")
    suspend fun excluirAposta(
        @Header("Authorization") authorization: String,
        @Body request: ApostaAcaoRequest
    ): Response<ApostaAcaoResponse>

    @POST("api/apostas/encerrar.php")
    suspend fun encerrarAposta(
        @Header("Authorization") authorization: String,
        @Body request: ApostaAcaoRequest
    ): Response<ApostaAcaoResponse>

    @POST("api/apostas/criar.php")
    suspend fun criarAposta(
        @Header("Authorization") authorization: String,
        @Body request: ApostaRequest
    ): Response<ApostaResponse>

    @POST("api/pagamentos/criar.php")
    suspend fun criarPagamento(
        @Header("Authorization") authorization: String,
        @Body request: PagamentoCriarRequest
    ): Response<PagamentoCriarResponse>

    /**
     * Looks up by apostaId in the query, whereas pagamentoPendente below takes only the header.
     */
    @GET("api/pagamentos/status.php")
    suspend fun statusPagamento(
        @Header("Authorization") authorization: String,
        @Query("apostaId") apostaId: Long
    ): Response<PagamentoStatusResponse>

    @GET("api/pagamentos/pendente.php")
    suspend fun pagamentoPendente(
        @Header("Authorization") authorization: String
    ): Response<PagamentoPendenteResponse>
}
