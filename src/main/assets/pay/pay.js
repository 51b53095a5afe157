// The oversea pay page (payment/ and home-page-payment/, each naming its bridge namespace in
// <body data-page>). It asks the app for its data (h5ToNative_initHandle), shows what the app sends
// through nativeToH5_sendDataHandle (the banner, the plans as {type:"pays"}, the ad switch), and
// hands a tapped plan to h5ToNative_paymentHandle; restore, privacy, terms and close go to the app.
(function () {
  var ns = document.body.getAttribute('data-page');
  function call(method, arg) { dsBridge.call(ns + '.' + method, arg || {}); }
  function el(id) { return document.getElementById(id); }
  function showPlans(plans) {
    var list = el('plans');
    list.innerHTML = '';
    plans.forEach(function (p) {
      var b = document.createElement('button');
      b.textContent = p.name + '  ' + (p.price || '') + (p.freeDays > 0 ? '  (' + p.freeDays + ' days free)' : '')
          + (p.priceDesc ? '  ' + p.priceDesc : '');
      b.onclick = function () {
        el('status').textContent = 'Paying ' + p.name + '...';
        call('h5ToNative_paymentHandle', {id: p.id, isFreeSelected: p.freeDays > 0});
      };
      list.appendChild(b);
    });
  }
  dsBridge.register(ns + '.nativeToH5_sendDataHandle', function (msg) {
    if (msg && msg.type === 'pays') {
      showPlans(msg.data || []);
    } else if (msg && msg.type === 'banner') {
      el('banner').textContent = JSON.stringify(msg.data);
    } else if (msg && msg.type === 'advertising') {
      el('ads').textContent = msg.data && msg.data.isAdVisible === 1 ? 'Ads on' : 'Ads off';
    }
    return {received: true};
  });
  el('restore').onclick = function () { call('h5ToNative_restoreHandle'); };
  el('privacy').onclick = function () { call('h5ToNative_policyPrivacyHandle'); };
  el('terms').onclick = function () { call('h5ToNative_termsUseHandle'); };
  el('close').onclick = function () { call('h5ToNative_backHandle'); };
  call('h5ToNative_initHandle');
})();
