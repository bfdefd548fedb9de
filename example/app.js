// Encrypts a text with AES-128 in CBC mode with PKCS7 padding, then decrypts it back.
var crypto = require('ti.crypto');

var key = Ti.createBuffer({ length: crypto.KEYSIZE_AES128 });
crypto.encodeData({ source: '000102030405060708090a0b0c0d0e0f', dest: key, type: crypto.TYPE_HEXSTRING });

var cryptor = crypto.createCryptor({
	operation: crypto.ENCRYPT,
	algorithm: crypto.ALGORITHM_AES128,
	options: crypto.OPTION_PKCS7PADDING,
	key: key,
	initializationVector: Ti.createBuffer({ length: crypto.BLOCKSIZE_AES128 })
});

var buffer = Ti.createBuffer({ value: 'Hello, cryptor!' });
Ti.API.info('text:      ' + buffer.toString());

cryptor.encrypt(buffer);
Ti.API.info('encrypted: ' + crypto.decodeData({ source: buffer, type: crypto.TYPE_BASE64STRING }));

cryptor.decrypt(buffer);
Ti.API.info('decrypted: ' + buffer.toString());

cryptor.release();
