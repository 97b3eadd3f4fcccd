/*
 * Sells consumable in-app products through Google Play Billing and turns each completed purchase
 * into boosters or coins in the game. start connects the client, and a successful connection
 * triggers queryProducts, which caches product details and consumes any purchases that are still
 * owned. launchPurchase uses those cached details to open the purchase screen. Results come back
 * through onPurchasesUpdated, which calls consumePurchase. That method grants the reward through
 * grantProductReward and then consumes the token so the product can be bought again. Each async
 * callback first checks activity.stopped and does nothing once it is 1.
 */
package com.pelsaza.matching;

import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener
{
    /**
     * The position of a product ID in these arrays is the tier index passed to the game, so
     * reordering them changes which reward each product gives.
     */
    public static final String packSkus [] = {"onepack", "threepack", "tenpack"};
    public static final String coinSkus [] = {"smallpack", "mediumpack", "bigpack"};
    private BillingClient billingClient;
    /**
     * Holds ProductDetails returned by the product query, not completed purchases. It stays empty
     * until that async query answers, which makes launchPurchase fail until then.
     */
    private List <ProductDetails> purchases = new ArrayList<ProductDetails>();
    private MainActivity activity;

    public BillingManager()
    {
    }

    /**
     * Matches the product ID against both arrays and passes its index on; for example "threepack"
     * becomes giveBoosters(1) and "bigpack" becomes giveCoins(2). An unknown ID grants nothing.
     */
    private void grantProductReward(String sku)
    {
        for(int i = 0; i < packSkus.length; i++)
        {
            if(packSkus[i].equals(sku))
            {
                MainActivity act = activity;
                final int idx = i;
                // The game update is posted to the UI thread rather than run inside the billing
                // callback.
                act.runOnUiThread(() ->
                    {
                        activity.tileGame.giveBoosters( idx );
                    }
                );
                return;
            }
        }
        for(int i = 0; i < coinSkus.length; i++)
        {
            if(coinSkus[i].equals(sku))
            {
                MainActivity act = activity;
                final int idx = i;
                act.runOnUiThread(() ->
                    {
                        activity.tileGame.giveCoins( idx );
                    }
                );
                return;
            }
        }
    }

    /**
     * Must run before launchPurchase, because billingClient is created here.
     */
    public void start(MainActivity _activity)
    {
        activity = _activity;

        BillingClient.Builder builder =
            BillingClient.newBuilder( activity );
        builder.setListener( this );
        // Registering this object as listener sends every purchase result to onPurchasesUpdated.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        billingClient.startConnection(
            new BillingClientStateListener()
            {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult)
                {
                    // 0 is BillingResponseCode.OK; any other setup result leaves the product list
                    // empty.
                    if ( billingResult.getResponseCode() == 0 )
                    {
                        if(activity.stopped == 1)
                        {
                            return;
                        }
                        queryProducts();
                    }
                }

                @Override
                public void onBillingServiceDisconnected()
                {
                }
            });
    }

    /**
     * Asks for all six product IDs as one-time "inapp" products in a single query, then separately
     * lists purchases the account already owns.
     */
    private void queryProducts()
    {
        List< QueryProductDetailsParams.Product > productList = new ArrayList <> ();

        for(int i = 0; i < packSkus.length; i++)
        {
            QueryProductDetailsParams.Product
                    .Builder pdetails =
                    QueryProductDetailsParams.Product
                            .newBuilder();
            pdetails.setProductId( packSkus[i] );
            pdetails.setProductType( "inapp" );
            productList.add( pdetails.build() );
        }
        for(int i = 0; i < coinSkus.length; i++)
        {
            QueryProductDetailsParams.Product
                    .Builder pdetails =
                    QueryProductDetailsParams.Product
                            .newBuilder();
            pdetails.setProductId( coinSkus[i] );
            pdetails.setProductType( "inapp" );
            productList.add( pdetails.build() );
        }

        QueryProductDetailsParams.Builder params =
            QueryProductDetailsParams.newBuilder();
        params.setProductList( productList );

        QueryProductDetailsParams productDetailsParams = params.build();
        billingClient.queryProductDetailsAsync(
                productDetailsParams,
                new ProductDetailsResponseListener()
                {
                    @Override
                    public void onProductDetailsResponse(
                        BillingResult billingResult,
                        List <ProductDetails> list
                    )
                    {
                        if(activity.stopped == 1)
                        {
                            return;
                        }
                        // Adds to the list without clearing it, so running this query twice would
                        // store duplicate entries; launchPurchase takes the first match.
                        purchases .addAll ( list );
                    }
                });

        // reset purchases
        QueryPurchasesParams.Builder param =
            QueryPurchasesParams.newBuilder();
        param.setProductType( "inapp" );

        // Owned purchases found at startup go through the same grant-then-consume path as new
        // ones, so a purchase that was never consumed is rewarded at this point.
        billingClient.queryPurchasesAsync (
            param.build ()
            ,    new PurchasesResponseListener ()
            {
                @Override
                public void onQueryPurchasesResponse ( BillingResult billingResult,
                    List <Purchase> list )
                {
                    if(activity.stopped == 1)
                    {
                        return;
                    }
                    for ( Purchase purchase : list )
                    {
                        consumePurchase ( purchase );
                    }
                }
            }
        );
    }

    private void showPurchaseFailed()
    {
        Toast.makeText (
            activity,
            "Purchase Failed, please try again",
            Toast.LENGTH_SHORT ).show();
    }


    /**
     * Does nothing after the activity has stopped, and shows the failure toast if the SKU has no
     * cached details yet.
     */
    public void launchPurchase(String sku)
    {
        if(activity.stopped == 1)
        {
            return;
        }

        ProductDetails details = null;
        for(int i = 0; i < purchases.size (); i++)
        {
            if(purchases.get ( i ).getProductId ().equals ( sku ))
            {
                details = purchases.get ( i );
                break;
            }
        }

        if(details == null)
        {
            showPurchaseFailed ();
            return;
        }

        List <BillingFlowParams.ProductDetailsParams> list = new
            ArrayList <BillingFlowParams.ProductDetailsParams> ();

        BillingFlowParams.ProductDetailsParams.Builder
            prod =
            BillingFlowParams.ProductDetailsParams.newBuilder ();

        prod.setProductDetails ( details );
        list.add ( prod.build () );

        BillingFlowParams.Builder prodParams =
            BillingFlowParams.newBuilder ();
        prodParams.setProductDetailsParamsList ( list );
        BillingFlowParams billingParams = prodParams.build ()
        ;

        billingClient.launchBillingFlow (
            activity,
            billingParams
        );
    }

    /**
     * Response code 0 (OK) and code 7 (ITEM_ALREADY_OWNED) both lead to consuming the returned
     * purchases. Code 1 (USER_CANCELED) and every other code show the same failure toast.
     */
    @Override
    public void onPurchasesUpdated(
        BillingResult billingResult,
        List < Purchase > list
    )
    {

        if (
            ((billingResult.getResponseCode() == 0 ) ||
             (billingResult.getResponseCode() == 7 )
            )
            && list != null
        )
        {
            for ( Purchase purchase : list )
            {
                consumePurchase ( purchase );
            }
        }
        else if (billingResult.getResponseCode() == 1 )
        {
            // Handle an error caused by a user cancelling the purchase flow.
            showPurchaseFailed ();
        }
        else
        {
            showPurchaseFailed ();
        }
    }

    /**
     * Purchases that are not in the PURCHASED state, such as pending ones, are skipped without
     * granting or consuming.
     */
    private void consumePurchase(
        Purchase purchase
    )
    {
        if ( purchase.getPurchaseState () != Purchase.PurchaseState.PURCHASED )
        {
            return;
        }
        List < String > products = purchase.getProducts ();
        for ( int i = 0; i < products.size (); i++ )
        {
            // The reward is granted before the consume request is sent, and the consume result
            // does not change what was granted.
            grantProductReward ( products.get ( i ) );
        }
        ConsumeParams.Builder
        prod =
            ConsumeParams.newBuilder ();

        prod.setPurchaseToken ( purchase.getPurchaseToken () );

        ConsumeParams
        consumeParams =
                prod.build ();

        ConsumeResponseListener
        listener =
        new
        ConsumeResponseListener ()
        {
            @Override
            public void onConsumeResponse (
                BillingResult billingResult,
                String s
            )
            {
                billingResult.getResponseCode ();
            }
        };

        // Consuming the purchase token is what allows the same product to be bought again.
        billingClient.consumeAsync (
            consumeParams,
            listener
        );
    }
}
