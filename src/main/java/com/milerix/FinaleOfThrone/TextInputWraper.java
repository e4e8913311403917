/*
 * Watches the CrazyGLSurfaceView text field, trims input to a length limit in which wide
 * characters count double, and passes the current text to the engine through insertText after
 * every edit. When the full-screen input method finishes an edit, it sends the final text, lifts
 * the limit and asks the view's handler to close the keyboard.
 */
package com.milerix.FinaleOfThrone;

import android.content.Context;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener
{
	private CrazyGLSurfaceView mMainView;

	private String mOriginText;

	private String mText;

	private boolean isFullScreenEdit () {
		InputMethodManager imm = (InputMethodManager)mMainView.getTextField().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isFullscreenMode();
	}

	public TextInputWraper(CrazyGLSurfaceView view) {
		mMainView = view;
	}

	public void setOriginText(String text) {
		mOriginText = text; 
	}

	//编辑框内的字符数量受限制
	public void afterTextChanged(Editable s) {
		// A limit of zero or less turns trimming off; onEditorAction sets it to -1.
		int nTextLimitNum = mMainView.mTextField.textLimitNum;
		if (nTextLimitNum > 0) {
			String temp = s.toString();
			//计算字节数
			int num = 0;
			char a_char;
			int code;
			for(int i=0; i<temp.length();i++)
			{
				a_char = temp.charAt(i);
				code = a_char;
				// Characters above 255 count as two, others as one: with limit 4, "ab中文" counts
				// 1+1+2+2 = 6.
				if(code >255){
					num+=2;
				}else{
					num++;
				}
			}
			if (num - nTextLimitNum > 0) {
				// 设置编辑框只能编辑指定数量字符的内容
				int selectionStart = mMainView.mTextField.getSelectionStart();
				int selectionEnd =mMainView. mTextField.getSelectionEnd();
				Log.i("CrazyGLSurfaceView", "selectionStart==" + selectionStart + ",selectionEnd" + selectionEnd);	
				int iNum=num;
				// 如果选中的字符串的开始值大于0，就从它的前一个字符继续计算字符字节的总数，如果结果不大于nTextLimitNum，就继续
				int nCount =0;
				// Walks back from the cursor until the count fits: from 6 with the cursor at 4,
				// dropping 文 gives 4, so nCount is 1 and delete(3, 4) runs.
				for (int i = selectionStart - 1; i >= 0; i--) {
					a_char = temp.charAt(i);
					code = a_char;
					if(code >255){
						iNum-=2;
					}else{
						iNum--;
					}
					nCount++;
					if (iNum - nTextLimitNum <= 0) {
						break;
					}
				}
				//删除超出限制的字符，并重置光标位置
				s.delete(selectionStart - nCount, selectionEnd);
				mMainView.mTextField.setText(s);
				mMainView.mTextField.setSelection(selectionStart - nCount);
			}
		}
		//每次编辑都及时向引擎发送字符信息
		mMainView.inputTextString = s.toString();
	  // One trailing newline or space is stripped before the text reaches the engine.
	  if (mMainView.inputTextString.length() > 0 && (mMainView.inputTextString.charAt(mMainView.inputTextString.length()-1)=='\n' || mMainView.inputTextString.charAt(mMainView.inputTextString.length()-1) == ' ')) {
		   mMainView.inputTextString = mMainView.inputTextString.substring(0, mMainView.inputTextString.length()-1);
	  }
		mMainView.insertText(mMainView.inputTextString);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		Log.i( "CrazyGLSurfaceView", "beforeTextChanged(" + s + ")" + "start: " + start + ",count: " + count + ",after: " + after );

		mText = s.toString();
	}

	//文字输入状态改变之后调用的
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i("CrazyGLSurfaceView", "onTextChanged");
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the full-screen input method path finishes editing here; otherwise nothing is sent.
		if (mMainView.getTextField() == v && isFullScreenEdit()) {
			//每次编辑都及时向引擎发送字符信息

			String insertText = v.getText().toString();
			mMainView.insertText(insertText);
			mMainView.setTextLimitNum(-1);//结束编辑后清空字符串长度限制
			Message msg = new Message();
			// The keyboard is closed once the length limit is cleared.
			msg.what=CrazyGLSurfaceView.HANDLER_CLOSE_IME_KEYBOARD;
			msg.obj=insertText;
			mMainView.handler.sendMessage(msg);
			Log.i("CrazyGLSurfaceView", "insertText: " + insertText);
		}
		// Returning false leaves the action unconsumed, so the field's default handling still
		// runs.
		return false;
	}
}
