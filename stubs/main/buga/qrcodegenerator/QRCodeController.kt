// Stand-in for the QR code generator library that PixPagamento names, which no registry serves
// here. PixPagamento only holds one; nothing calls a member of it.
package buga.qrcodegenerator

class QRCodeController
