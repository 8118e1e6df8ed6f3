package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;

import app.ui3.BaseActivity;
import app.ui3.CallClickListener;
import app.ui3.EmailShareClickListener;
import app.ui3.OpenBrowserClickListener;
import app.ui3.OpenUrlClickListener;
import app.ui3.QrSmsClickListener;
import app.ui3.SmsShareClickListener;

import app.analytics.Analytics;
import app.parking.event.ParcelableItem;

/**
 * Shows the result of a QR code scan as a single action button, or as plain text when no branch
 * matches.
 */
public class QRCodeActivity extends BaseActivity
{
    // Resultado do sucesso ou falha da captura
    public LinearLayout layoutResultado;
    public TextView textoResultadoPadrao;

    // Resultados da captura de QRCodes
    public Button botaoSite;
    public Button botaoSms;
    public Button botaoEmail;
    public Button botaoTelefone;

    // Imagem padrão do QRCode (para quando ainda não há resultados)
    public ImageView imagemQrCode;

    public String numeroTelefone;
    public String enderecoEmail;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);

        // Referência dos objetos das views
        layoutResultado = (LinearLayout) findViewById(R.id.qrcode_result);
        textoResultadoPadrao = (TextView) findViewById(R.id.qrcode_default_result);
        botaoSite = (Button) findViewById(R.id.qrcode_result_site);
        botaoSms = (Button) findViewById(R.id.qrcode_result_sms);
        botaoEmail = (Button) findViewById(R.id.qrcode_result_email);
        botaoTelefone = (Button) findViewById(R.id.qrcode_result_tel);
        imagemQrCode = (ImageView) findViewById(R.id.qrcode_img_qrcode_fixa);

        // ocultarResultados also hides the default text and image, so both are shown again right
        // after it.
        ocultarResultados();
        textoResultadoPadrao.setVisibility(View.VISIBLE);
        imagemQrCode.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        Analytics.trackScreen(this, getString(R.string.ga_qr_code));
    }

    // Para ocultar os botões e resultados de QRCode
    public final void ocultarResultados()
    {
        layoutResultado.setVisibility(View.GONE);
        botaoSite.setVisibility(View.GONE);
        botaoSms.setVisibility(View.GONE);
        botaoTelefone.setVisibility(View.GONE);
        botaoEmail.setVisibility(View.GONE);
        textoResultadoPadrao.setVisibility(View.GONE);
        imagemQrCode.setVisibility(View.GONE);
    }

    public void capturar(View view)
    {
        Bundle params = new Bundle();
        params.putString("categoria", truncateText(getString(R.string.ga_qr_code)));
        analytics.logEvent("capturar_qrcode", params);

        // Iniciar a leitura de código de barras (formato QR Code)
        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", 256);

        // Iniciar activity e esperar o retorno
        startActivityForResult(intent, 1001);
    }

    // Retorno da API de leitura de código de barras
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1001 from capturar is handled, and only with result code 0 and non-null
        // data. Anything else leaves the screen unchanged.
        if (requestCode == 1001)
        {
            // Aquired the barcode info
            if (resultCode == 0 && data != null)
            {
                ParcelableItem barcode = data.getParcelableExtra("Barcode");

                if (barcode != null)
                {
                    Bundle params = new Bundle();
                    params.putString("categoria", truncateText(getString(R.string.ga_qr_code)));
                    params.putString("sucesso", truncateText(getString(R.string.ga_sucesso_sim)));
                    params.putString("url", truncateText(barcode.name));
                    // The success event is logged before the content is classified, so values that
                    // end in the plain-text fallback also count.
                    analytics.logEvent("capturar_qrcode_concluido", params);

                    ImageView imgSuccess = (ImageView) findViewById(R.id.qrcode_result_img);
                    imgSuccess.setImageResource(2131231566);

                    // Separar até um caractere do "://"
                    String[] tokens = barcode.name.split("://");

                    // Pegar o pacoteApk
                    String pacoteApk = "";
                    // Compared with the text before the first "://". For example,
                    // "<package>://page" gives tokens[0] equal to the package name. A value
                    // without "://" yields the whole value as tokens[0].
                    pacoteApk = getPackageName();

                    // Pegar prefixo SMS
                    boolean isSmsQrcode = false;
                    String smsQrcode = "";

                    // Both the "sms:" and "smsto:" prefixes are accepted.
                    if (
                            barcode.name.startsWith("sms:") ||
                                    barcode.name.startsWith("smsto:")
                            )
                    {
                        isSmsQrcode = true;
                        String[] smstokens = barcode.name.split(":");
                        // Takes the text between the first and second colon. For example,
                        // "smsto:123:hello" yields "123".
                        if (smstokens.length > 1)
                        {
                            smsQrcode = smstokens[1];
                        }
                    }

                    // Exibir botão do resultado correspondente ao conteúdo do QRCode lido...
                    //
                    // SE for texto com prefixo SMS, exibir o número...
                    if (barcode.type == 7 && isSmsQrcode == true)
                    {
                        // The type 7 SMS-prefix check comes before the package check, so an
                        // SMS-prefixed value never reaches the site branch.
                        ocultarResultados();

                        layoutResultado.setVisibility(View.VISIBLE);

                        // Exibir botão SMS
                        botaoSms.setVisibility(View.VISIBLE);

                        // exibir o número no botão
                        botaoSms.setText(smsQrcode);
                        botaoSms.setOnClickListener(new SmsShareClickListener(this, barcode));
                    }
                    // SENÃO, se for texto com o pacoteApk, abrir a página...
                    else if (barcode.type == 7 && pacoteApk.equals(tokens[0]))
                    {
                        ocultarResultados();

                        layoutResultado.setVisibility(View.VISIBLE);

                        // Exibir botão site
                        botaoSite.setVisibility(View.VISIBLE);

                        // exibir o texto do link do site no botão
                        botaoSite.setText(barcode.name);
                        botaoSite.setOnClickListener(new OpenBrowserClickListener(this, barcode));
                    }
                    // SENAO, se for link telefone, preencher botão com o número...
                    else if (barcode.type == 4)
                    {
                        ocultarResultados();

                        layoutResultado.setVisibility(View.VISIBLE);

                        botaoTelefone.setVisibility(View.VISIBLE);
                        // A value with no colon is shown whole. "tel:555" shows "555"; "555" shows
                        // "555".
                        String splits[] = barcode.name.split(":");

                        // Kept in a field because CallClickListener receives only the activity.
                        numeroTelefone = barcode.name;
                        if (splits.length > 1)
                        {
                            numeroTelefone = splits[1];
                        }

                        // exibir o número no botão
                        botaoTelefone.setText(numeroTelefone);
                        botaoTelefone.setOnClickListener(new CallClickListener(this));
                    }
                    // SE for email...
                    else if (barcode.type == 2)
                    {
                        ocultarResultados();

                        layoutResultado.setVisibility(View.VISIBLE);

                        // mostrar endereço no botão
                        botaoEmail.setVisibility(View.VISIBLE);
                        String splits[] = barcode.name.split(":");

                        // Same rule as the phone number: the text after the first colon, or the
                        // whole value if there is none. Kept in a field for
                        // EmailShareClickListener, which receives only the activity.
                        enderecoEmail = barcode.name;
                        if (splits.length > 1)
                        {
                            enderecoEmail = splits[1];
                        }

                        botaoEmail.setText(enderecoEmail);
                        botaoEmail.setOnClickListener(new EmailShareClickListener(this));
                    }
                    // SE for SMS...
                    else if (barcode.type == 6)
                    {
                        ocultarResultados();

                        layoutResultado.setVisibility(View.VISIBLE);

                        // mostrar número no botão
                        botaoSms.setVisibility(View.VISIBLE);
                        // Type 6 shows the raw value, without removing any prefix.
                        botaoSms.setText(barcode.name);
                        botaoSms.setOnClickListener(new QrSmsClickListener(this, barcode));
                    }
                    // SENÃO, se for URL...
                    else if (barcode.type == 8)
                    {
                        ocultarResultados();

                        layoutResultado.setVisibility(View.VISIBLE);

                        // Exibir botão site
                        botaoSite.setVisibility(View.VISIBLE);

                        // exibir o texto do link do site no botão
                        botaoSite.setText(barcode.name);

                        botaoSite.setOnClickListener(new OpenUrlClickListener(this, barcode));
                    }
                    // SENÃO, apenas exibir o valor do QRCode no rodapé
                    else
                    {
                        // The fallback shows the raw value in the footer text with no button.
                        ocultarResultados();
                        textoResultadoPadrao.setVisibility(View.VISIBLE);
                        textoResultadoPadrao.setText(barcode.name);
                    }
                }
            }
        }
    }
}
