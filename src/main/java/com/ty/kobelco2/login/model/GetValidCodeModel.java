/*
 * Holds a parsed verification-code reply: the outer object wraps one Root whose three int fields
 * (the code and two status values) are read and written only through plain getters and setters.
 */
package com.ty.kobelco2.login.model;

/**
 * 短信验证码类
 *
 */

public class GetValidCodeModel {
	private Root root;


	public Root getRoot() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}

	public class Root{
		private int valid_code;
		private int status_code;
		private int valid_code_status;

		public int getValid_code() {
			return valid_code;
		}
		public void setValid_code(int valid_code) {
			this.valid_code = valid_code;
		}
		public int getStatus_code() {
			return status_code;
		}
		public void setStatus_code(int status_code) {
			this.status_code = status_code;
		}
		public int getValid_code_status() {
			return valid_code_status;
		}
		public void setValid_code_status(int valid_code_status) {
			this.valid_code_status = valid_code_status;
		}

	}

}
