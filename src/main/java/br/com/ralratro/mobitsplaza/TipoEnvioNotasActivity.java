package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.api.request.ApiTask;
import app.api.request.NfeReceiptRequest;
import app.api.request.ReceiptUploadRequest;
import app.api.request.RequestListener;
import app.navigation.AccountPrefs;
import app.ui3.BaseActivity;

import br.com.ralratro.mbleitornf.MBLBarcodeActivity;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import com.google.android.material.snackbar.Snackbar;

import core.AppRegistry;

import java.io.File;
import java.io.IOException;

/**
 * Lets the loyalty member choose how to send a receipt (nota fiscal): reading the NFC-e QR code
 * with the NF-e reader (MBLBarcodeActivity), whose URL is then posted as recibo[url_nfe], or
 * photographing the receipt, whose image is uploaded as recibo[imagem]. Both go to
 * /fidelidade/recibos.json. A sent receipt finishes with RESULT_OK, so ListarNotasActivity reloads
 * its list. The "chave_leitor_mobile" extra is the NF-e reader's key.
 */
public class TipoEnvioNotasActivity extends BaseActivity implements RequestListener {

	/**
	 * Receives the NF-e reader's result. The reader calls it once the QR code was read (and, for
	 * the pages that need it, processed), or when the user leaves it to choose another way.
	 */
	public static final class BarcodeUrlCallback implements AppRegistry.Callback {
		public final TipoEnvioNotasActivity activity;

		public BarcodeUrlCallback(TipoEnvioNotasActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onUrlDetected(final String url) {
			// The reader may call from its scanning thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.enviarNota(url);
				}
			});
		}

		@Override
		public void onUserAborted() {
			// Back on this screen, where another way can be chosen.
		}
	}

	public static final int REQUEST_FOTO = 1;
	public static final int REQUEST_PERMISSAO_CAMERA = 2;
	/** Longest side of the uploaded photo, enough to read the receipt. */
	public static final int TAMANHO_MAXIMO_FOTO = 2048;

	public String chaveLeitor;
	public ProgressDialog progressDialog;
	public ApiTask envio;
	public File arquivoFoto;
	public TipoEnvioNotasActivity self = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipo_envio_notas);
		setMenuTitle(getString(R.string.actionbar_tipo_envio_notas));

		chaveLeitor = getIntent().getStringExtra("chave_leitor_mobile");
		if (savedInstanceState != null && savedInstanceState.getString("arquivoFoto") != null) {
			arquivoFoto = new File(savedInstanceState.getString("arquivoFoto"));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlive this activity; the photo's path must survive it.
		if (arquivoFoto != null) {
			outState.putString("arquivoFoto", arquivoFoto.getAbsolutePath());
		}
	}

	@Override
	public void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A pending send must not call back into a destroyed screen.
		if (envio != null) {
			envio.cancelRequest();
			envio = null;
		}
		AppRegistry registro = AppRegistry.get(this);
		if (registro.callback instanceof BarcodeUrlCallback && ((BarcodeUrlCallback) registro.callback).activity == this) {
			registro.callback = null;
		}
		super.onDestroy();
	}

	/**
	 * Opens the NF-e reader. Its result comes back through the registered callback.
	 */
	public void onClickLerQRCode(View v) {
		AppRegistry registro = AppRegistry.get(this);
		registro.apiKey = chaveLeitor;
		registro.callback = new BarcodeUrlCallback(this);
		startActivity(new Intent(this, MBLBarcodeActivity.class));
	}

	public void onClickFotografarNota(View v) {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_PERMISSAO_CAMERA);
			return;
		}
		abrirCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSAO_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				abrirCamera();
			} else {
				Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), R.string.tipo_envio_notas_sem_permissao_camera, Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The camera app writes the full-size photo to a file of this app's cache, shared through the
	 * FileProvider declared for "notas/".
	 */
	public final void abrirCamera() {
		try {
			File pasta = new File(getCacheDir(), "notas");
			if (!pasta.exists()) {
				pasta.mkdirs();
			}
			arquivoFoto = File.createTempFile("nota", ".jpg", pasta);
			Uri destino = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", arquivoFoto);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, destino);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, REQUEST_FOTO);
		} catch (IOException | RuntimeException e) {
			// No cache file, no provider or no camera app.
			Log.e("TipoEnvioNotasActivity", "abrirCamera: ", e);
			Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), R.string.tipo_envio_notas_erro_foto, Snackbar.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOTO && resultCode == Activity.RESULT_OK && arquivoFoto != null) {
			Bitmap foto = lerFoto(arquivoFoto);
			arquivoFoto.delete();
			arquivoFoto = null;
			if (foto == null) {
				Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), R.string.tipo_envio_notas_erro_foto, Snackbar.LENGTH_SHORT).show();
				return;
			}
			mostrarCarregando();
			envio = new ReceiptUploadRequest(this, foto, AccountPrefs.getCookie(this));
			envio.start();
		}
	}

	/**
	 * Decodes the photo scaled down by a power of two until its longest side is at most
	 * TAMANHO_MAXIMO_FOTO. Null when the file cannot be decoded.
	 */
	public static Bitmap lerFoto(File arquivo) {
		BitmapFactory.Options limites = new BitmapFactory.Options();
		limites.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(arquivo.getAbsolutePath(), limites);
		if (limites.outWidth <= 0 || limites.outHeight <= 0) {
			return null;
		}
		int escala = 1;
		while (Math.max(limites.outWidth, limites.outHeight) / escala > TAMANHO_MAXIMO_FOTO) {
			escala *= 2;
		}
		BitmapFactory.Options opcoes = new BitmapFactory.Options();
		opcoes.inSampleSize = escala;
		return BitmapFactory.decodeFile(arquivo.getAbsolutePath(), opcoes);
	}

	/**
	 * Posts the NFC-e address read by the reader.
	 */
	public final void enviarNota(String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		mostrarCarregando();
		envio = new NfeReceiptRequest(this, url, AccountPrefs.getCookie(this));
		envio.start();
	}

	public final void mostrarCarregando() {
		progressDialog = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (envio != null) {
					envio.cancelRequest();
					envio = null;
				}
			}
		});
	}

	@Override
	public void conexaoRetornouComSucesso(ApiTask task) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		envio = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.tipo_envio_notas_enviada);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				self.setResult(Activity.RESULT_OK);
				self.finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	@Override
	public void conexaoRetornouComErro(ApiTask task) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		envio = null;

		// As in ListarNotasActivity: -401 is an expired session, the user is logged out and the
		// caller gets sessaoExpirada=true.
		if (task.error.getCodigo() == -401) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.aviso);
			builder.setMessage(R.string.erro_sessao_expirada);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					self.finish();
				}
			});
			builder.setCancelable(false);
			builder.show();
			AccountPrefs.logout(this);
			Intent i = new Intent();
			i.putExtra("sessaoExpirada", true);
			setResult(Activity.RESULT_CANCELED, i);
		} else if (task.error.getCodigo() == -400) {
			Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), task.error.getMensagem(), Snackbar.LENGTH_SHORT).show();
		} else {
			Snackbar.make(findViewById(R.id.tipo_envio_notas_layout), R.string.erro_conexao_fidelidade, Snackbar.LENGTH_SHORT).show();
		}
	}
}
