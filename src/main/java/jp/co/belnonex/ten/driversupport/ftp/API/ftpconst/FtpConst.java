/*
 * Groups FTP protocol constants in a holder class that cannot be instantiated. The constants are
 * the command words sent on the control connection, the command that selects binary transfer, and
 * the numeric reply codes that server responses are compared against.
 */
package jp.co.belnonex.ten.driversupport.ftp.API.ftpconst;

public final class FtpConst {
	/**
	 * オブジェクトインスタンス禁止
	 */
	private FtpConst(){
	}

	/**
	 * FTPコマンド種別
	 */
	public enum FTPCommand {
		QUIT("QUIT"),
		ABORT("ABOR"),
		USER("USER"),
		PASS("PASS"),
		PORT("PORT"),
		RETRIEVE("RETR"),
        PASV("PASV");

		/**
		 * FTPコマンド種別
		 */
		private final String ftpCommand;

		/**
		 * Each constant keeps the exact protocol word it sends, so ABORT sends "ABOR" and RETRIEVE
		 * sends "RETR".
		 */
		FTPCommand(String ftpCommand) {
			this.ftpCommand = ftpCommand;
		}

		public String ftpCommand() {
			return ftpCommand;
		}
	}

	public enum TransferType {

        /**
         * The comma before the semicolon is legal Java, so BINARY is the only constant.
         */
        BINARY("TYPE I"),;

        private final String typeCommand;

        TransferType(String typeCommand) {
            this.typeCommand = typeCommand;
        }

        public String typeCommand() {
            return typeCommand;
        }
    }

	/**
	 * FTPレスポンスコード
	 */
	public enum FTPRetCode {
        READY(220),			// サービス準備完了
        USER(331),			// ユーザー名受付、パスワード要求
        LOGIN(230),			// ログイン完了
        COMMAND(200),		// コマンド正常終了
        OPEN(150),			// データコネクションを開く
        TRANSFER(226),		// 転送完了、データコネクションを閉じる
        FILE(550),			// ファイルが利用できない
        PASV(227),			// パッシブモード開始
        ABORT(426),			// 接続が閉じられ、転送中断

		;

		/**
		 * レスポンスコード値
		 */
		private final int value;

		/**
		 * The codes are the standard three-digit FTP reply numbers.
		 */
		FTPRetCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
