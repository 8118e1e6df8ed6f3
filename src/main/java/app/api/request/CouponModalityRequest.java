/*
 * Fetches coupon modalities from the fidelidade endpoint with a GET and returns a map with up to
 * two entries. Each item of cupons_modalidades becomes a CouponModality with its code, name,
 * optional subtitle and coupon list, and the list is stored under cupons_modalidade. The client's
 * own modality, if present, becomes a ClientModality under modalidade_cliente. Either top-level
 * key may be missing or null, which leaves its map entry out.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.ClientModality;
import app.model2.Coupon;
import app.model2.CouponModality;

public final class CouponModalityRequest extends CookieRequest
{
  public CouponModalityRequest(RequestListener paramRequestListener, String baseUrl)
  {
    super(paramRequestListener, baseUrl);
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
    return "/api/v2/fidelidade/cupons_modalidades.json";
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    try
    {
      HashMap localHashMap = new HashMap();
      JSONObject localJSONObject1 = new JSONObject(responseBody);
      // isNull is also true for a missing key, so an absent list is skipped instead of failing the
      // parse.
      if (!localJSONObject1.isNull("cupons_modalidades"))
      {
        JSONArray localJSONArray = localJSONObject1.getJSONArray("cupons_modalidades");
        ArrayList localArrayList1 = new ArrayList();
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
          // codigo_modalidade, nome_ralratro and cupons are required in each modality and throw if
          // missing; only subtitulo may be null.
          String str1 = localJSONObject2.getString("codigo_modalidade");
          String str2 = localJSONObject2.getString("nome_ralratro");
          String str3 = !localJSONObject2.isNull("subtitulo") ? localJSONObject2.getString("subtitulo") : null;
          JSONArray localJSONArray1 = localJSONObject2.getJSONArray("cupons");
          ArrayList<Coupon> localArrayList2 = new ArrayList<>();
          for (int j = 0; j < localJSONArray1.length(); j++)
          {
            JSONObject localJSONObject3 = localJSONArray1.getJSONObject(j);
            // Unlike the coupon list request, a coupon's loja is not turned into a store here.
            localArrayList2.add(new Coupon(localJSONObject3.getJSONObject("cupom")));
          }
          CouponModality localCouponModality = new CouponModality(str1, str2, str3, localArrayList2);
          localArrayList1.add(localCouponModality);
        }
        // The map key is cupons_modalidade, without the s of the JSON key.
        localHashMap.put("cupons_modalidade", localArrayList1);
      }
      if (!localJSONObject1.isNull("modalidade_cliente"))
      {
        JSONObject localJSONObject4 = localJSONObject1.getJSONObject("modalidade_cliente");
        String str4 = localJSONObject4.getString("codigo_modalidade");
        // aviso is optional and is null when it is absent or null.
        String str5 = !localJSONObject4.isNull("aviso") ? localJSONObject4.getString("aviso") : null;
        ClientModality localClientModality = new ClientModality(str4, str5);
        localHashMap.put("modalidade_cliente", localClientModality);
      }
      return localHashMap;
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
