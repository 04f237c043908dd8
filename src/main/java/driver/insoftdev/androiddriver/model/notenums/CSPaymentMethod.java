/*
 * String codes in four groups: payment providers and methods, discount kinds, an invalid marker,
 * and broad payment types.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSPaymentMethod {
    public static String Instapago = "instapago";
    public static String Stripe = "stripe";
    public static String Paypal = "payPal";
    public static String MCB = "mcb";
    public static String Wallet = "wallet";
    public static String Account = "clientCredit";
    public static String BankTransfer = "bankTransfer";
    public static String Cash = "cash";
    public static String WorldPay = "worldPay";
    public static String JudoPay = "judoPay";

    public static String DiscountFixed = "fixed";
    public static String DiscountPercentage = "percentage";
    public static String DiscountNone = "none";

    public static String Invalid = "invalid";

    /**
     * Type codes overlap method codes: TypeWallet equals Wallet and TypeCash equals Cash, so a
     * bare string cannot tell the two groups apart.
     */
    public static String TypeCard = "card";
    public static String TypeWallet = "wallet";
    public static String TypeCash = "cash";
    public static String TypeOther = "other";
}
