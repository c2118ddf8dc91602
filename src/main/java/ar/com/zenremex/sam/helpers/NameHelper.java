package ar.com.zenremex.sam.helpers;

public class NameHelper {
    /**
     * Resuelve un nombre de transacción en su nombre de tipo y nombre de
     * instancia.
     *
     * @param name
     *            nombre de transacción
     * @return arreglo con dos elementos: tipo de la transacción e instancia.
     *         Ejemplo: "TrxMgr.SampleTrx" -> {"TrxMgr", "SampleTrx"}. En caso
     *         de que no exista TrxMgr -> {null, "SampleTrx"}.
     *
     */
    public static String[] resolveTransactionName(String name) {
        String trxManagerName = null;
        String trxName = null;

        // Only the first dot splits, so "A.B.C" gives {"A", "B.C"} and ".X" gives {"", "X"}. A
        // null name throws NullPointerException.
        int pos = name.indexOf('.');

        if (pos != -1) {
            trxManagerName = name.substring(0, pos);
            trxName = name.substring(pos + 1);
        } else
            trxName = name;

        return new String[] { trxManagerName, trxName };
    }
}
