/*
 * Forwards callbacks to its parent d: an exception is logged and triggers d.b(), an e value sends
 * empty message 3 through d.o, and a k value is handed to d.
 */
package com.igexin.b.a.b.a.a;

import com.igexin.b.a.c.a;

class g implements com.igexin.b.a.b.a.a.a.c {
   final d a_3;

   g(d parent) {
      this.a_3 = parent;
   }

   @Override
   public void a(Exception e) {
      a.b(d.e_2 + "|w ex = " + e.toString());
      this.a_3.b();
   }

   @Override
   public void a(com.igexin.b.a.b.e value) {
      this.a_3.o.sendEmptyMessage(3);
   }

   @Override
   public void a(k value) {
      d.access$8500(this.a_3, value);
   }
}
