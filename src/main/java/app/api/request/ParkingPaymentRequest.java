/*
 * Credits a parking card by sending a card payment as a GET whose path carries every value, then
 * reads the reply's consulta object into a CardBalance. The constructor loads the api key and
 * garage key from resources and picks a local IPv4 address. The caller fills the payment fields,
 * and start computes the signature from them before handing off to the parent, so every field must
 * be set before start. A reply whose pagamentoAceito is false fails with connection error -422,
 * with mensagem as its message when present.
 */
package app.api.request;

import android.content.res.Resources;
import android.text.format.Formatter;
import android.util.Log;

import app.navigation.CardHelper;
import app.model2.CardBalance;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.app.shoppingdailha.R;
import br.com.ralratro.frameworkestacionamento.conexao.ErroConexaoException;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public final class ParkingPaymentRequest extends BaseRequest
{
  public String valor;
  public String cartaoDeCredito;
  public String validade;
  public String bandeira;
  public String codigoDeSeguranca;
  public String cpfCnpj;
  public String idTransacao;
  public String udid;
  public String portador;
  public String assinatura;
  public String numeroCartao;
  /**
   * apiKey is only an input to the signature; the path's apiKey segment carries assinatura
   * instead.
   */
  public String apiKey;
  public String chaveGaragem;
  public String enderecoIp;

  public ParkingPaymentRequest(RequestListener paramRequestListener, String numeroCartao)
  {
    super(paramRequestListener);
    this.numeroCartao = numeroCartao;
    Resources localResources = RalratroPlazaApplication.appContext.getResources();
    this.apiKey = localResources.getString(R.string.estacionamento_api_key);
    this.chaveGaragem = RalratroPlazaApplication.appContext.getResources().getString(R.string.chave_garagem);
    char[] hexDigits = CardHelper.HEX_DIGITS;
    String str;
    // Uses the first non-loopback IPv4 address, falling back to 0.0.0.0
    found:
    {
      try
      {
        // Interfaces and their addresses are walked in the order the platform returns them,
        // skipping loopback and IPv6 addresses.
        Enumeration<NetworkInterface> localEnumeration1 = NetworkInterface.getNetworkInterfaces();
        while (localEnumeration1.hasMoreElements())
        {
          Enumeration<InetAddress> localEnumeration2 = localEnumeration1.nextElement().getInetAddresses();
          while (localEnumeration2.hasMoreElements())
          {
            InetAddress localInetAddress = localEnumeration2.nextElement();
            if (!localInetAddress.isLoopbackAddress() && localInetAddress instanceof Inet4Address)
            {
              str = localInetAddress.getHostAddress();
              break found;
            }
          }
        }
      }
      catch (SocketException localSocketException)
      {
        Log.e("getLocalIpAddress", localSocketException.toString());
      }
      str = "0.0.0.0";
    }
    this.enderecoIp = str;
  }

  @Override
  public final String buildUrl()
  {
    Resources localResources = RalratroPlazaApplication.appContext.getResources();
    // The base URL comes from the base_url_estacionamento resource, and the signed path is
    // appended to it.
    return localResources.getString(R.string.base_url_estacionamento) + getPath();
  }

  @Override
  public final HttpEntity getEntity()
  {
    return null;
  }

  @Override
  public final String getMethod()
  {
    return "GET";
  }

  @Override
  public final String getPath()
  {
    // Segments are appended raw, without URL encoding, and a field that is still null prints as
    // the text null; for example, numeroCartao 123 gives
    // /creditarCartao/numeroCartao/123/chaveGaragem/ followed by the garage key.
    StringBuffer localStringBuffer = new StringBuffer().append("/creditarCartao/numeroCartao/").append(this.numeroCartao).append("/chaveGaragem/").append(this.chaveGaragem).append("/valor/").append(this.valor).append("/cartaoDeCredito/").append(this.cartaoDeCredito).append("/validade/").append(this.validade).append("/bandeira/").append(this.bandeira).append("/codigoDeSeguranca/").append(this.codigoDeSeguranca).append("/enderecoIP/").append(this.enderecoIp).append("/cpfCnpj/").append(this.cpfCnpj).append("/idTransacao/").append(this.idTransacao).append("/udid/").append(this.udid).append("/portador/").append(this.portador).append("/apiKey/").append(this.assinatura);
    return localStringBuffer.toString();
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    try
    {
      JSONObject localJSONObject = MallUtils.parseJsonObject(responseBody, "consulta");
      // getBoolean throws if pagamentoAceito is missing, so that key is required; past this check
      // it is known to be true, so active below always ends up true.
      if (!localJSONObject.getBoolean("pagamentoAceito"))
      {
        if (!localJSONObject.isNull("mensagem"))
        {
          String str = localJSONObject.getString("mensagem");
          throw new ErroConexaoException(-422, str);
        }
        throw new ErroConexaoException(-422);
      }
      CardBalance localCardBalance = new CardBalance();
      // Each optional field falls back to an empty string, or 0 for errorCode, so none of them is
      // left null.
      if (!localJSONObject.isNull("numeroCartao"))
        localCardBalance.card = localJSONObject.getString("numeroCartao");
      else
        localCardBalance.card = "";
      if (!localJSONObject.isNull("mensagem"))
        localCardBalance.message = localJSONObject.getString("mensagem");
      else
        localCardBalance.message = "";
      if (!localJSONObject.isNull("pagamentoAceito"))
        localCardBalance.active = localJSONObject.getBoolean("pagamentoAceito");
      else
        localCardBalance.active = false;
      if (!localJSONObject.isNull("comprovante"))
        localCardBalance.info = localJSONObject.getString("comprovante");
      else
        localCardBalance.info = "";
      if (!localJSONObject.isNull("rps"))
        localCardBalance.detail = localJSONObject.getString("rps");
      else
        localCardBalance.detail = "";
      if (!localJSONObject.isNull("serieRps"))
        localCardBalance.note = localJSONObject.getString("serieRps");
      else
        localCardBalance.note = "";
      if (!localJSONObject.isNull("errorCode"))
        localCardBalance.errorCode = localJSONObject.getInt("errorCode");
      else
        localCardBalance.errorCode = 0;
      return localCardBalance;
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public final void start()
  {
    // CardHelper.sha1Hex receives twelve values in this fixed order; it includes apiKey but not
    // portador.
    this.assinatura = CardHelper.sha1Hex(this.numeroCartao, this.chaveGaragem, this.valor, this.cartaoDeCredito, this.validade, this.bandeira, this.codigoDeSeguranca, this.enderecoIp, this.cpfCnpj, this.idTransacao, this.udid, this.apiKey);
    // assinatura is set before super.start, so the path built for the request carries the
    // signature.
    super.start();
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
