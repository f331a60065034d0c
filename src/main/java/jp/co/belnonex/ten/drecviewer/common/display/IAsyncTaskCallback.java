/*
 * Hooks for a background task's lifecycle: before it runs, on progress, with its result, and after
 * cancellation; Params appears in no method.
 */
package jp.co.belnonex.ten.drecviewer.common.display;

public interface IAsyncTaskCallback<Params, Progress, Result> {
    /**
     * UI操作処理
     */
    void onPreExecute();


    /**
     * UI操作処理
     */
    void onProgressUpdate(Progress... values);


    /**
     * UI操作処理
     */
    void onPostExecute(Result result);


    /**
     * キャンセル押下後の処理
     */
    void onCancelled();
}
