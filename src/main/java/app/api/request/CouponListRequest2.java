/*
 * Fetches one page of coupons with a GET whose query string is built from the public filter
 * fields, and sorts the JSON reply into a map of model lists. The filters must be set before the
 * path is built, and parseResponse reads the same fields to decide which of three reply shapes to
 * expect. An unfiltered first page yields categories, coupons, featured coupons, campaigns and
 * stores. Any later page yields only coupons, and a filtered first page yields coupons and
 * categories. Caching is turned off for this request.
 */
package app.api.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.Store;
import app.model2.Coupon;
import app.model2.ShopRef;
import app.model2.Store2;

public final class CouponListRequest2 extends CookieRequest
{
  /**
   * Filter fields start as empty strings; pagina starts as "1" and is sent without URL encoding.
   */
  public String loja = "";
  public String categoria = "";
  public String campanha = "";
  public String pagina = "1";
  public String busca = "";

  public CouponListRequest2(RequestListener paramRequestListener, String baseUrl)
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
    // Query order is pagina, campanha, categoria, loja, busca; for example, pagina "2" with busca
    // "tv led" gives /api/v3/cupons.json?pagina=2&busca=tv+led, since URLEncoder turns spaces into
    // plus signs.
    String str1 = new StringBuilder("/api/v3/cupons.json?pagina=").append(this.pagina).toString();
    String str2;
    if (this.campanha != "")
      str2 = new StringBuilder("").append("&campanha=").append(encode(this.campanha)).toString();
    else
      str2 = "";
    if (this.categoria != "")
      str2 = new StringBuilder(str2).append("&categoria=").append(encode(this.categoria)).toString();
    if (this.loja != "")
      str2 = new StringBuilder(str2).append("&loja=").append(encode(this.loja)).toString();
    return str1 + (this.busca != "" ? new StringBuilder(str2).append("&busca=").append(encode(this.busca)).toString() : str2);
  }

  /**
   * URL-encodes a filter value as UTF-8. Java always supports UTF-8, and the checked exception is
   * rethrown unchecked.
   */
  private static String encode(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw sneakyThrow(e);
    }
  }

  @Override
  public final Object parseResponse(String responseBody)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject(responseBody);
      HashMap localHashMap = new HashMap();
      // Unfiltered first page: all five arrays must be present, because getJSONArray throws on a
      // missing key and the whole parse then fails.
      if (("1".equals(this.pagina)) && (this.loja.isEmpty()) && (this.campanha.isEmpty()) && (this.categoria.isEmpty()) && (this.busca.isEmpty()))
      {
        JSONArray localJSONArray1 = localJSONObject.getJSONArray("cupons");
        JSONArray localJSONArray2 = localJSONObject.getJSONArray("categorias");
        JSONArray localJSONArray3 = localJSONObject.getJSONArray("cupons_destaque");
        JSONArray localJSONArray4 = localJSONObject.getJSONArray("campanhas");
        JSONArray localJSONArray5 = localJSONObject.getJSONArray("lojas");
        ArrayList localArrayList1 = new ArrayList();
        ArrayList localArrayList2 = new ArrayList();
        ArrayList localArrayList3 = new ArrayList();
        ArrayList localArrayList4 = new ArrayList();
        ArrayList localArrayList5 = new ArrayList();
        for (int i = 0; i < localJSONArray1.length(); i++)
        {
          // Each entry wraps its coupon in a cupom object; a non-null loja is attached as a
          // Store2, otherwise store is left as Coupon set it.
          JSONObject localJSONObject1 = localJSONArray1.getJSONObject(i).getJSONObject("cupom");
          Coupon localCoupon1 = new Coupon(localJSONObject1);
          if (!localJSONObject1.isNull("loja"))
            localCoupon1.store = new Store2(localJSONObject1.getJSONObject("loja"));
          localArrayList1.add(localCoupon1);
        }
        for (int i = 0; i < localJSONArray3.length(); i++)
        {
          JSONObject localJSONObject2 = localJSONArray3.getJSONObject(i).getJSONObject("cupom");
          Coupon localCoupon2 = new Coupon(localJSONObject2);
          if (!localJSONObject2.isNull("loja"))
            localCoupon2.store = new Store2(localJSONObject2.getJSONObject("loja"));
          localArrayList3.add(localCoupon2);
        }
        for (int i = 0; i < localJSONArray4.length(); i++)
        {
          JSONObject localJSONObject3 = localJSONArray4.getJSONObject(i).getJSONObject("campanha");
          // Campaigns are modeled as Store objects, stores as Store2 and categories as ShopRef.
          localArrayList2.add(new Store(localJSONObject3));
        }
        for (int i = 0; i < localJSONArray5.length(); i++)
        {
          JSONObject localJSONObject4 = localJSONArray5.getJSONObject(i).getJSONObject("loja");
          localArrayList4.add(new Store2(localJSONObject4));
        }
        for (int i = 0; i < localJSONArray2.length(); i++)
        {
          JSONObject localJSONObject5 = localJSONArray2.getJSONObject(i).getJSONObject("categoria");
          localArrayList5.add(new ShopRef(localJSONObject5));
        }
        // The map keys match the JSON keys except that cupons_destaque becomes cuponsDestaque.
        localHashMap.put("categorias", localArrayList5);
        localHashMap.put("cupons", localArrayList1);
        localHashMap.put("cuponsDestaque", localArrayList3);
        localHashMap.put("campanhas", localArrayList2);
        localHashMap.put("lojas", localArrayList4);
      }
      else if (!"1".equals(this.pagina))
      {
        // Page 2 and later pages read only coupons, whatever filters are set.
        JSONArray localJSONArray7 = localJSONObject.getJSONArray("cupons");
        ArrayList localArrayList7 = new ArrayList();
        for (int i = 0; i < localJSONArray7.length(); i++)
        {
          JSONObject localJSONObject6 = localJSONArray7.getJSONObject(i).getJSONObject("cupom");
          Coupon localCoupon3 = new Coupon(localJSONObject6);
          if (!localJSONObject6.isNull("loja"))
            localCoupon3.store = new Store2(localJSONObject6.getJSONObject("loja"));
          localArrayList7.add(localCoupon3);
        }
        localHashMap.put("cupons", localArrayList7);
      }
      else
      {
        // Filtered first page: coupons plus the category list; featured coupons, campaigns and
        // stores are not read even if present.
        JSONArray localJSONArray6 = localJSONObject.getJSONArray("cupons");
        JSONArray localJSONArray8 = localJSONObject.getJSONArray("categorias");
        ArrayList localArrayList6 = new ArrayList();
        ArrayList localArrayList8 = new ArrayList();
        for (int i = 0; i < localJSONArray6.length(); i++)
        {
          JSONObject localJSONObject7 = localJSONArray6.getJSONObject(i).getJSONObject("cupom");
          Coupon localCoupon4 = new Coupon(localJSONObject7);
          if (!localJSONObject7.isNull("loja"))
            localCoupon4.store = new Store2(localJSONObject7.getJSONObject("loja"));
          localArrayList6.add(localCoupon4);
        }
        for (int i = 0; i < localJSONArray8.length(); i++)
        {
          JSONObject localJSONObject8 = localJSONArray8.getJSONObject(i).getJSONObject("categoria");
          localArrayList8.add(new ShopRef(localJSONObject8));
        }
        localHashMap.put("categorias", localArrayList8);
        localHashMap.put("cupons", localArrayList6);
      }
      // Keys a branch doesn't fill are simply absent from the map.
      return localHashMap;
    }
    catch (Throwable throwable)
    {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public final boolean useCache()
  {
    // Returns false, so these replies are never served from the cache.
    return false;
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
