package com.Calvibex.Teach.entrys;

/**
 * judge_user_regist_or_not 的返回：code 为 1 表示已在 IM 注册，user 是 IM 里的 id 和昵称
 */
public class ImisRegister {

	/**
	 * 0 unless the reply sets it; only 1 means registered.
	 */
	private int code;
	/**
	 * Nothing here ensures user is non-null, so check code first.
	 */
	private ImUser user;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public ImUser getUser() {
		return user;
	}

	public void setUser(ImUser user) {
		this.user = user;
	}

	public static class ImUser {
		/** IM 里的数字 id */
		private String id;
		/**
		 * This is the display name in IM.
		 */
		private String nick;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}
	}
}
