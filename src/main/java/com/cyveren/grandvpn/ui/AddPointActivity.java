/*
 * Lets the user create a point, or edit one passed in the "point" extra, and then hands it to the
 * point presenter to store. onCreate reads the extra before bindViews so that the inputs can be
 * prefilled. The method row opens a picker, and the picker's result fills methodText. savePoint
 * checks the fields in order and stops at the first failure with a toast, then saves or edits
 * depending on whether the point already has an id. When the presenter calls onSaved, the activity
 * returns RESULT_OK to its caller and closes.
 */
package com.cyveren.grandvpn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveren.grandvpn.R;
import com.cyveren.grandvpn.bean.PointBean;
import com.cyveren.grandvpn.util.AppInfo;
import com.cyveren.grandvpn.util.AppInjector;

public class AddPointActivity extends AppCompatActivity implements PointContract.PointView {
    private PointContract.PointPresenter presenter;
    private EditText nameInput, ipInput, portInput, passwordInput;
    private TextView methodText;
    private PointBean point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);
        // The extra is absent when adding, which leaves point null; savePoint then creates a new
        // PointBean.
        point = getIntent().getParcelableExtra("point");
        // The presenter gets this activity as its view, so a successful save comes back through
        // onSaved.
        presenter = new PointPresenterImpl(AppInjector.providePointRepository(this), this);
        // bindViews must run after point is read, because it copies the point's fields into the
        // inputs.
        bindViews();
    }

    private void bindViews() {
        nameInput = findViewById(R.id.point_name);
        ipInput = findViewById(R.id.point_ip);
        portInput = findViewById(R.id.point_port);
        passwordInput = findViewById(R.id.point_password);
        methodText = findViewById(R.id.point_method);
        if (point != null) {
            nameInput.setText(point.getName());
            ipInput.setText(point.getIp());
            portInput.setText(point.getPort());
            passwordInput.setText(point.getPassword());
            methodText.setText(point.getMethod());
        }
        findViewById(R.id.ll_method).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddPointActivity.this, ListEncryptMethodsActivity.class);
                // Request code 10001 is matched in onActivityResult to pick up the chosen method
                // name.
                AddPointActivity.this.startActivityForResult(intent, 10001);
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePoint();
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 添加或者修改服务器
     */
    private void savePoint() {
        String name = nameInput.getText().toString();
        String ip = ipInput.getText().toString();
        String port = portInput.getText().toString();
        String password = passwordInput.getText().toString();
        String method = methodText.getText().toString();
        // The name must be 1 to 10 characters long; for example, an 11-character name is rejected
        // here and nothing is saved.
        if (name.length() == 0 || name.length() > 10) {
            Toast.makeText(this, "名字长度小于10", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppInfo.isValidIp(ip)) {
            Toast.makeText(this, "ip格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only emptiness is checked for the port, and it is stored as the raw string.
        if (TextUtils.isEmpty(port)) {
            Toast.makeText(this, "服务器端口不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }


        if (TextUtils.isEmpty(method)) {
            Toast.makeText(this, "请选择加密方式", Toast.LENGTH_SHORT).show();
            return;
        }
        // When editing, the bean received through the intent is reused, so it keeps its id and the
        // edit branch below is taken.
        if (point == null) {
            point = new PointBean();
        }
        point.setName(name);
        // Points saved from this screen are always marked editable.
        point.setEditable(true);
        point.setMethod(method);
        point.setPassword(password);
        point.setIp(ip);
        point.setPort(port);
        // A new bean has no id yet and is saved as new; a bean from the list carries an id and is
        // edited.
        if (TextUtils.isEmpty(point.get_id())) {
            presenter.savePoint(point);
        } else {
            presenter.editPoint(point);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the method text unchanged.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            methodText.setText(data.getStringExtra("method"));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaved() {
        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the calling list screen to reload its points.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
